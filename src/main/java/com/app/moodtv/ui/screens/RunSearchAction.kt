/*
 * Parameterless function object that starts TvAppViewModel.runSearch each time it is invoked.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class RunSearchAction(private val viewModel: TvAppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.runSearch()
    }
}
