/*
 * Routes each TopNavAction the caller passes to TvAppViewModel.onTopAction, with no filtering or
 * mapping here.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.TopNavAction
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TopNavActionHandler(private val viewModel: TvAppViewModel) : (TopNavAction) -> Unit {
    override fun invoke(action: TopNavAction) {
        viewModel.onTopAction(action)
    }
}
