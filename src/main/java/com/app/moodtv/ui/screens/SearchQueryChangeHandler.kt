/*
 * Forwards every new query string, unmodified, to TvAppViewModel.updateSearchQuery as a
 * text-change callback.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class SearchQueryChangeHandler(private val viewModel: TvAppViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
