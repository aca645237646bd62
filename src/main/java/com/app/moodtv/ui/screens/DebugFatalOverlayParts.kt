/*
 * Provides the fixed label content for the debug fatal overlay's close control.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver lets it be passed directly as a button's content slot.
 */
internal val debugFatalOverlayCloseLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "بستن",
        color = Color.White,
        fontSize = 13.sp,
    )
}
