/*
 * Target x offset of minus the full width, the opposite side from SlideInFromStart.
 */
package com.app.moodtv.ui.screens

internal object SlideOutToStart : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth
}
