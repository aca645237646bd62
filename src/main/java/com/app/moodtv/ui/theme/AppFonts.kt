/*
 * Groups seven bundled font resources into one FontFamily, each mapped to a distinct weight from
 * Thin to Black.
 */
package com.app.moodtv.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.app.moodtv.R

object AppFonts {
    /**
     * A text style using this family with one of these FontWeight values resolves to the matching
     * resource file.
     */
    val Yekanbakh = FontFamily(
        Font(R.font.yekanbakhfanum_thin, FontWeight.Thin),
        Font(R.font.yekanbakhfanum_light, FontWeight.Light),
        Font(R.font.yekanbakhfanum_regular, FontWeight.Normal),
        Font(R.font.yekanbakhfanum_semibold, FontWeight.SemiBold),
        Font(R.font.yekanbakhfanum_bold, FontWeight.Bold),
        Font(R.font.yekanbakhfanum_extrabold, FontWeight.ExtraBold),
        Font(R.font.yekanbakhfanum_black, FontWeight.Black)
    )
}
