/*
 * Holds one immutable snapshot of the mobile-number and code-entry screen, starting with six empty
 * digit slots.
 */
package com.app.moodtv.ui.viewmodel

data class OtpUiState(
    val step: OtpStep = OtpStep.MOBILE,
    val mobile: String = "",
    val otpDigits: List<String> = List(6) { "" },
    val name: String = "",
    val isNewUser: Boolean = false,
    val existingUserName: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val timerSeconds: Int = 120,
    val canResend: Boolean = false,
    val receivedToken: String? = null
)
