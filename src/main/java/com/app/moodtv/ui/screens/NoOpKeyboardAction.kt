/*
 * Keyboard action that does nothing, for IME actions meant to be ignored.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope

internal object NoOpKeyboardAction : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) = Unit
}
