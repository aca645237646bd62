/*
 * Creates a fresh integer state starting at zero on each call, used as a state factory.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object TopIndexState : () -> MutableIntState {
    override fun invoke(): MutableIntState {
        return mutableIntStateOf(0)
    }
}
