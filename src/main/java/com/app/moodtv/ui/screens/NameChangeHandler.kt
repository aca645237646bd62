/*
 * Forwards each edited name string unchanged to the view model's onNameChange.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class NameChangeHandler(
    private val viewModel: OtpViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onNameChange(name)
    }
}
