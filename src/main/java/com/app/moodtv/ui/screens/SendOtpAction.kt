/*
 * Button action that starts sending the OTP through the view model.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class SendOtpAction(
    private val viewModel: OtpViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.sendOtp()
    }
}
