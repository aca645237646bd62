package com.app.moodtv.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

/**
 * Clears focus then fires [onComplete] when Done is pressed on the last OTP box.
 *
 * @param focusManager Used to clear focus.
 * @param onComplete   Called after focus is cleared.
 */
internal class ClearFocusAndComplete(
    private val focusManager: FocusManager,
    private val onComplete: () -> Unit
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Focus is cleared first, so no box is focused when onComplete runs.
        focusManager.clearFocus()
        onComplete()
    }
}
