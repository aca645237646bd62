package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

/**
 * Handles single-digit OTP input and auto-advances focus.
 *
 * @param onDigitChange      Called to update a single OTP digit.
 * @param index              Index of this box (0–5).
 * @param focusManager       Used to clear focus on last digit.
 * @param onComplete         Called after focus is cleared if this was the last digit.
 * @param box0FocusRequester Reference to the first box's FocusRequester.
 * @param internalFR         List of all FocusRequesters.
 */
internal class DigitInputHandler(
    private val onDigitChange: (Int, String) -> Unit,
    private val index: Int,
    private val focusManager: FocusManager,
    private val onComplete: () -> Unit,
    private val box0FocusRequester: FocusRequester,
    private val internalFR: List<FocusRequester>
) : (String) -> Unit {
    override fun invoke(newVal: String) {
        // Keeps only the first digit: "a7" gives "7", "45" gives "4", and "" or "x" gives "",
        // which clears the box.
        val clean = newVal.filter { it.isDigit() }.take(1)
        onDigitChange(index, clean)
        if (clean.isNotEmpty()) {
            // 5 is the last of six boxes. An empty result moves no focus.
            if (index < 5) {
                otpBoxFocusRequester(box0FocusRequester, internalFR, index + 1).requestFocus()
            } else {
                focusManager.clearFocus()
                onComplete()
            }
        }
    }
}
