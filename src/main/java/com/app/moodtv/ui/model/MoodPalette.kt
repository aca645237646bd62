package com.app.moodtv.ui.model

import androidx.compose.ui.graphics.Color

/**
 * A mood's colours, darkest first.
 */
data class MoodPalette(
    val background: Color,
    val elevated: Color,
    val stroke: Color,
    val accent: Color,
    val accentSoft: Color,
)
