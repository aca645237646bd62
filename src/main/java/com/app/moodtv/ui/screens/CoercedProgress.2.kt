package com.app.moodtv.ui.screens

/**
 * Clamps on every read rather than at construction, so 1.3 yields 1.0.
 */
private class CoercedProgress(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress.coerceIn(0f, 1f)
}
