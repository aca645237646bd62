/*
 * Adapts one TvAppViewModel to a (ContentSummaryDto) -> Unit, so SearchScreen can remember a
 * single instance and pass it as each result's click action.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

/**
 * Identical to PlayMovieAction: each invoke calls playMovie once with the content.
 */
internal class SearchPlayMovieAction(private val viewModel: TvAppViewModel) :
    (ContentSummaryDto) -> Unit {
    override fun invoke(content: ContentSummaryDto) {
        viewModel.playMovie(content)
    }
}
