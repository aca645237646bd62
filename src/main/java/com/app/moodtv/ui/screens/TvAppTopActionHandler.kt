/*
 * Forwards every TopNavAction given to this callback unchanged to the view model's onTopAction, so
 * any branching on the action happens there.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.TopNavAction
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TvAppTopActionHandler(
    private val viewModel: TvAppViewModel
) : (TopNavAction) -> Unit {
    override fun invoke(action: TopNavAction) {
        viewModel.onTopAction(action)
    }
}
