/*
 * Maps every index to the same offset of -24 and ignores its argument.
 */
package com.app.moodtv.ui.screens

internal object IndexToOffset : (Int) -> Int {
    override fun invoke(index: Int): Int {
        return -24
    }
}
