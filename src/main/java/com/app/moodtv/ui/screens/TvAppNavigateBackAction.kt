/*
 * Adapts the view model's navigateBack call into a no-argument callback object for screens.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TvAppNavigateBackAction(
    private val viewModel: TvAppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
