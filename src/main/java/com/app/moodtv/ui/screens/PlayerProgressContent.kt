/*
 * Draws a 4 dp rounded bar tinted with the mood's accent colour over a translucent white track.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.app.moodtv.ui.model.Mood

/**
 * Barre de progression du player, bornée entre 0 et 1 et teintée avec
 * la couleur d'accent du mood.
 */
@Composable
internal fun PlayerProgressContent(
    progress: Float,
    mood: Mood,
) {
    // The lambda clamps progress when the bar draws, so 1.3 shows as full and -0.2 as empty.
    LinearProgressIndicator(
        progress = { progress.coerceIn(0f, 1f) },
        modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
        color = mood.palette.accent,
        trackColor = Color.White.copy(alpha = 0.18f),
    )
}
