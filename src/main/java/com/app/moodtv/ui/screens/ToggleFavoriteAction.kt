/*
 * Function object that hands each ContentSummaryDto it receives to TvAppViewModel.toggleFavorite,
 * holding no state of its own.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class ToggleFavoriteAction(private val viewModel: TvAppViewModel) :
    (ContentSummaryDto) -> Unit {
    override fun invoke(content: ContentSummaryDto) {
        viewModel.toggleFavorite(content)
    }
}
