/*
 * Forwards each DownloadItemDto given to this callback straight to the view model's
 * onPickerItemSelected, keeping no state of its own.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class TvAppPickerItemSelectedAction(
    private val viewModel: TvAppViewModel
) : (DownloadItemDto) -> Unit {
    override fun invoke(item: DownloadItemDto) {
        viewModel.onPickerItemSelected(item)
    }
}
