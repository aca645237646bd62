/*
 * Forwards each ContentSummaryDto given to this callback straight to the view model's
 * onMovieFocused, keeping no state of its own.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TvAppMovieFocusedAction(
    private val viewModel: TvAppViewModel
) : (ContentSummaryDto) -> Unit {
    override fun invoke(movie: ContentSummaryDto) {
        viewModel.onMovieFocused(movie)
    }
}
