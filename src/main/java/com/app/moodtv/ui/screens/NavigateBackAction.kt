/*
 * Function object whose every invocation calls TvAppViewModel.navigateBack once, taking no
 * arguments.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class NavigateBackAction(private val viewModel: TvAppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
