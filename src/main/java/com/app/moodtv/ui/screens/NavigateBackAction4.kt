/*
 * Behaves exactly like NavigateBackAction: each invocation calls TvAppViewModel.navigateBack once.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class NavigateBackAction4(private val viewModel: TvAppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
