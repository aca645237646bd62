/*
 * Composable row content for the mobile step's button that shows one of two things, chosen from
 * the loading flag fixed at construction. While loading it draws a small white spinner in place of
 * the label, so the button cannot show the text and the progress at the same time. Otherwise it
 * draws the fixed bold black label in the app's Yekanbakh font.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.moodtv.ui.theme.AppFonts

internal class MobileStepButtonContent(
    private val isLoading: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The choice is made once per composition from the captured flag, so a new instance is
        // needed to switch states.
        if (isLoading) {
            CircularProgressIndicator(
                modifier  = Modifier.size(22.dp),
                color     = Color.White,
                strokeWidth = 2.5.dp
            )
        } else {
            Text(
                text       = "دریافت کد تایید",
                color      = Color.Black,
                fontSize   = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh
            )
        }
    }
}
