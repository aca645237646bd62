package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

/**
 * The FocusRequester of OTP box [i]: box 0 uses the one from outside, box i > 0 uses
 * internalFR[i - 1].
 */
internal fun otpBoxFocusRequester(
    box0FocusRequester: FocusRequester,
    internalFR: List<FocusRequester>,
    i: Int,
): FocusRequester = if (i != 0) internalFR[i - 1] else box0FocusRequester
