package com.app.moodtv.ui.model

import androidx.compose.ui.graphics.Color

/**
 * A mood's colours, darkest first. The screens read the three background tones as bg0, bg1, bg2.
 */
data class MoodPalette(
    val background: Color,
    val elevated: Color,
    val stroke: Color,
    val accent: Color,
    val accentSoft: Color,
) {
    val bg0: Color get() = background
    val bg1: Color get() = elevated
    val bg2: Color get() = stroke
}
