/*
 * Zero-argument callback that requests focus through the box0 requester first and only then calls
 * verifyOtp on the view model.
 */
package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class FocusFirstBoxAndVerifyAction(
    private val box0FocusRequester: FocusRequester,
    private val vm: OtpViewModel
) : () -> Unit {
    override fun invoke() {
        box0FocusRequester.requestFocus()
        vm.verifyOtp()
    }
}
