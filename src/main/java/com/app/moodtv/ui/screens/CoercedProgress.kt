package com.app.moodtv.ui.screens

/**
 * Clamps to 0..1 on every call: 1.3 gives 1, -0.2 gives 0.
 * Clamps on every read rather than at construction, so 1.3 yields 1.0.
 */
internal class CoercedProgress(private val progress: Float) : () -> Float {
    override fun invoke(): Float {
        return progress.coerceIn(0f, 1f)
    }
}
