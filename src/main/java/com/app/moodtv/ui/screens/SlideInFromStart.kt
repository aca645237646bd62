/*
 * Initial x offset equal to the full width, so content starts one width away.
 */
package com.app.moodtv.ui.screens

internal object SlideInFromStart : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = fullWidth
}
