/*
 * Adapts one TvAppViewModel to a (ContentSummaryDto) -> Unit, so MoviesListScreen can remember a
 * single instance per view model.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

/**
 * Same as ToggleFavoriteAction; every invoke reaches toggleFavorite, duplicates included.
 */
internal class MoviesListToggleFavoriteAction(private val viewModel: TvAppViewModel) :
    (ContentSummaryDto) -> Unit {
    override fun invoke(content: ContentSummaryDto) {
        viewModel.toggleFavorite(content)
    }
}
