/*
 * Verify callback that stops a new user who has no name by reporting an error and focusing the
 * name requester; in every other case it calls verifyOtp.
 */
package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class VerifyOtpAction(
    private val state: OtpUiState,
    private val vm: OtpViewModel,
    private val nameFocusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // isBlank counts whitespace-only names as missing, and users who are not new skip this
        // check even with an empty name.
        if (state.isNewUser && state.name.isBlank()) {
            vm.onNameError("لطفاً ابتدا نام خود را وارد کنید")
            nameFocusRequester.requestFocus()
        } else {
            vm.verifyOtp()
        }
    }
}
