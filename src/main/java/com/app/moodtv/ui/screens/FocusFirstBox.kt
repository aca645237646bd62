/*
 * Lambda that asks the first OTP box's FocusRequester to take focus.
 */
package com.app.moodtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

internal class FocusFirstBox(
    private val box0FocusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        box0FocusRequester.requestFocus()
    }
}
