/*
 * Checks the name from the captured UI state before the OTP entry begins. A missing name reports
 * an error through the view model; otherwise focus moves to the first OTP box.
 */
package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class NameValidationAction(
    private val state: OtpUiState,
    private val viewModel: OtpViewModel,
    private val box0FocusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // isBlank treats both an empty name and a whitespace-only name as missing.
        if (state.name.isBlank()) {
            viewModel.onNameError("لطفاً نام خود را وارد کنید")
        } else {
            box0FocusRequester.requestFocus()
        }
    }
}
