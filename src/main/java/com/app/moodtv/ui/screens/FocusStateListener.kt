package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Tracks whether an OTP box is focused.
 *
 * @param isFocused Mutable state to update when focus changes.
 */
internal class FocusStateListener(
    private val isFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Copies every focus change, so losing focus writes false as well.
        isFocused.value = focusState.isFocused
    }
}
