/*
 * Adapts the view model's retryLoadMoods call into a no-argument callback object for screens.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TvAppRetryLoadMoodsAction(
    private val viewModel: TvAppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryLoadMoods()
    }
}
