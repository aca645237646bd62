/*
 * Supplies the text content of a back button and of a cancel button, as RowScope lambdas that a
 * button's content slot takes directly.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Top-level vals give one shared lambda instance; both use muted FFont text at 13sp.
 */
internal val favoritesBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "← بازگشت",
        color = FMuted,
        fontSize = 13.sp,
        fontFamily = FFont
    )
}

/**
 * Differs from the back label only in its text.
 */
internal val favoritesCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "انصراف",
        color = FMuted,
        fontSize = 13.sp,
        fontFamily = FFont
    )
}
