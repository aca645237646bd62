/*
 * Adapts TvAppViewModel.onMovieFocused into a function object that forwards each focused
 * ContentSummaryDto unchanged to the view model.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class MovieFocusHandler(private val viewModel: TvAppViewModel) :
    (ContentSummaryDto) -> Unit {
    override fun invoke(content: ContentSummaryDto) {
        viewModel.onMovieFocused(content)
    }
}
