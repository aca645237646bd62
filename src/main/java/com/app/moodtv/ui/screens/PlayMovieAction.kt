/*
 * Function object that forwards each ContentSummaryDto it receives to TvAppViewModel.playMovie,
 * for use as a play callback.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class PlayMovieAction(private val viewModel: TvAppViewModel) : (ContentSummaryDto) -> Unit {
    override fun invoke(content: ContentSummaryDto) {
        viewModel.playMovie(content)
    }
}
