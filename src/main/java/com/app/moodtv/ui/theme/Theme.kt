/*
 * Supplies the app's TV Material theme by choosing a dark or light color scheme from a flag that
 * defaults to the system setting, then wrapping the content in MaterialTheme with that scheme and
 * the package's typography.
 */
package com.app.moodtv.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import androidx.tv.material3.lightColorScheme

@Composable
fun MoodTvTheme(
    isInDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only primary, secondary and tertiary are set here, so every other color role keeps the
    // library's default for the chosen scheme.
    val colorScheme = when {
        isInDarkTheme -> darkColorScheme(
            primary = Color(0xFF77D4FF),
            secondary = Color(0xFF1B2A4A),
            tertiary = Color(0xFF4BE3A6),
        )
        else -> lightColorScheme(
            primary = Color(0xFF0D3B66),
            secondary = Color(0xFFD9EAF7),
            tertiary = Color(0xFF0B3D2E),
        )
    }

    // Composables inside content read these colors and text styles through MaterialTheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
