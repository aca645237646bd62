/*
 * Reads the OTP state's received token once and passes it to onOtpLoginSuccess; a null or blank
 * token is ignored, so nothing happens.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.State
import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal fun handleOtpLogin(viewModel: TvAppViewModel, otpState: State<OtpUiState>) {
    otpState.value.receivedToken?.let { token ->
        if (token.isNotBlank()) {
            viewModel.onOtpLoginSuccess(token)
        }
    }
}
