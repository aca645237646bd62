/*
 * Holds three composable lambdas for the OTP sign-in screen: the mobile step's header, and the row
 * contents of a back button and a resend button. Each uses one of the colours OtpTextPrim,
 * OtpTextMuted or OtpOrange, with AppFonts.Yekanbakh for text. Being top-level values, they stay
 * single instances across recompositions.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.ui.theme.AppFonts

/**
 * Header for AnimatedVisibility; the Column centres each child horizontally.
 */
internal val otpMobileStepHeader: @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The emoji is drawn as plain text at 40sp, with no font family set.
        Text("📱", fontSize = 40.sp)
        // Spacing: 16dp under the icon, 8dp under the title, 28dp before whatever follows.
        Spacer(Modifier.height(16.dp))
        Text(
            "ورود / ثبت\u200cنام", color = OtpTextPrim, fontSize = 22.sp,
            fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh
        )
        Spacer(Modifier.height(8.dp))
        // TextAlign.Center keeps wrapped subtitle lines centred, not just the text block.
        Text(
            "شماره موبایل خود را وارد کنید", color = OtpTextMuted,
            fontSize = 14.sp, textAlign = TextAlign.Center, fontFamily = AppFonts.Yekanbakh
        )
        Spacer(Modifier.height(28.dp))
    }
}

internal val otpBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "← بازگشت", color = OtpTextMuted, fontSize = 14.sp,
        fontFamily = AppFonts.Yekanbakh
    )
}

/**
 * Bold and in OtpOrange, which sets it apart from the muted back label.
 */
internal val otpResendButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "ارسال مجدد کد", color = OtpOrange, fontSize = 14.sp,
        fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh
    )
}
