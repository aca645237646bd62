/*
 * Creates a new mutable focus-zone state whose initial value is the strip zone.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ZoneState : () -> MutableState<FocusZone> {
    override fun invoke(): MutableState<FocusZone> {
        return mutableStateOf(FocusZone.Strip)
    }
}
