package com.app.moodtv.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Moves focus to the next OTP box when Next is pressed on a non-last box.
 *
 * @param index              Index of the current box.
 * @param box0FocusRequester Reference to the first box's FocusRequester.
 * @param internalFR         List of all FocusRequesters.
 */
internal class MoveFocusToNextBox(
    private val index: Int,
    private val box0FocusRequester: FocusRequester,
    private val internalFR: List<FocusRequester>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // index + 1 is not bounds-checked here, so attach this only to boxes that are not last.
        otpBoxFocusRequester(box0FocusRequester, internalFR, index + 1).requestFocus()
    }
}
