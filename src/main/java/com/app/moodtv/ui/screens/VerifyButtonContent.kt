/*
 * Draws the inside of the verify button's row from one loading flag. While loading it shows a
 * small white spinner, and otherwise it shows the bold black label in the Yekanbakh font.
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

/**
 * isLoading is fixed when the object is built, so a change in loading state needs a new instance.
 */
internal class VerifyButtonContent(private val isLoading: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        // Only one child is emitted in either branch, so the spinner takes the label's place
        // instead of appearing beside it.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.5.dp
            )
        } else {
            Text(
                "تایید و ورود",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh
            )
        }
    }
}
