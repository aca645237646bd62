/*
 * Holds an optional error message and draws it, inside an AnimatedVisibilityScope, as full-width
 * text in the OtpError colour on a rounded strip of that colour at 10% alpha.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.moodtv.ui.theme.AppFonts

internal class OtpErrorText(private val error: String?) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The padding before the background spaces the strip 12dp below the content above it, and
        // the padding after the background insets the text 10dp. A null error gives empty text,
        // but the strip is still drawn while visible.
        Text(
            error ?: "",
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .background(OtpError.copy(0.1f), RoundedCornerShape(8.dp))
                .padding(10.dp),
            color = OtpError,
            fontSize = 13.sp,
            fontFamily = AppFonts.Yekanbakh
        )
    }
}
