/*
 * Adapts the OTP box callback by passing each index and digit straight to onOtpDigitChange.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class OtpDigitChangeHandler(
    private val viewModel: OtpViewModel
) : (Int, String) -> Unit {
    override fun invoke(index: Int, digit: String) {
        viewModel.onOtpDigitChange(index, digit)
    }
}
