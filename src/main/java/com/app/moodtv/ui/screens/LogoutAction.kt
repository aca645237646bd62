/*
 * Wraps TvAppViewModel.logout as a no-argument function object for use as a callback.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class LogoutAction(private val viewModel: TvAppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
