package com.app.moodtv.ui.viewmodel

/**
 * The two steps of the OTP sign-in: enter the mobile number, then verify the six-digit code.
 */
enum class OtpStep { MOBILE, VERIFY }
