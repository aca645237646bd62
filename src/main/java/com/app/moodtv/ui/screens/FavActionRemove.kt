/*
 * Wraps a remove callback in a function object that forwards each call.
 */
package com.app.moodtv.ui.screens

class FavActionRemove(
    private val onRemove : () -> Unit
) : () -> Unit {

    override fun invoke() {
        onRemove()
    }
}
