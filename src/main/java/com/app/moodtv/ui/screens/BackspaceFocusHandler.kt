package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handles the backspace key to move focus to the previous OTP box when this box is empty.
 *
 * @param digit                Current digit value of this box.
 * @param index                Index of this box.
 * @param box0FocusRequester   Reference to the first box's FocusRequester.
 * @param internalFR           List of all FocusRequesters for the OTP boxes.
 */
internal class BackspaceFocusHandler(
    private val digit: String,
    private val index: Int,
    private val box0FocusRequester: FocusRequester,
    private val internalFR: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so the matching KeyUp cannot move focus a second time. A box that
        // still holds a digit keeps the event so the field deletes its own digit.
        if (event.key == Key.Backspace &&
            event.type == KeyEventType.KeyDown &&
            digit.isEmpty() &&
            index > 0) {
            otpBoxFocusRequester(box0FocusRequester, internalFR, index - 1).requestFocus()
            // Returning true consumes the event. Box 0 has nowhere to go back to, so it lets the
            // event through.
            return true
        }
        return false
    }
}
