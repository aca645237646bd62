/*
 * Wraps a dismiss callback in a function object that forwards each call.
 */
package com.app.moodtv.ui.screens

class FavActionDismiss(
    private val onDismiss : () -> Unit
) : () -> Unit {

    override fun invoke() {
        onDismiss()
    }
}
