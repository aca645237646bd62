/*
 * Wraps a play callback in a function object that forwards each call.
 */
package com.app.moodtv.ui.screens

class FavActionPlay(
    private val onPlay : () -> Unit
) : () -> Unit {

    override fun invoke() {
        onPlay()
    }
}
