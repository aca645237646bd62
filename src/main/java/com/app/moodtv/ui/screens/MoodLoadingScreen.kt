/*
 * Draws a full-screen loading view and a smaller inline variant, both built on one animated row of
 * circular dots. MoodLoadingScreen stacks a title, the dot row and a message over a dark radial
 * background. InlineLoadingDots wraps a three-dot row in a caller-supplied modifier. In WaveDots
 * each dot runs the same 1200 ms scale and alpha cycle from one shared transition, and each dot
 * starts 100 ms after the one before it, so the pulse travels across the row as a wave.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.ui.theme.AppFonts

/**
 * انیمیشن لودینگ — موج نقاط رنگی
 * 5 نقطه با انیمیشن موجی آبشاری
 */
@Composable
fun MoodLoadingScreen(
    accent: Color = Color(0xFFFFB703),
    message: String = "در حال بارگذاری..."
) {
    // رنگ‌های نقاط — گردش رنگی
    val dotColors = listOf(
        Color(0xFFFFB703),
        Color(0xFF4ECDC4),   // فیروزه‌ای
        Color(0xFFFF6B6B),   // مرجانی
        Color(0xFFA78BFA),   // بنفش
        Color(0xFF34D399),   // سبز
    )

    // No center or radius is given for the gradient, so Compose places it at the middle of the
    // box, fading from the near-black center to the slightly bluer edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0xFF0D1117).copy(alpha = 0.98f),
                        Color(0xFF060D15)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The 32 dp gap goes only between the title, dots and message, not above or below them.
        Column(
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // لوگو
            Text(
                text = "MoodTV",
                color = accent,
                fontSize = 36.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Default,
                letterSpacing = 3.sp
            )

            // موج نقاط
            WaveDots(colors = dotColors)

            // پیام بارگذاری
            Text(
                text = message,
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = AppFonts.Yekanbakh
            )
        }
    }
}

/**
 * موج نقاط — انیمیشن آبشاری
 */
@Composable
fun WaveDots(
    dotCount: Int = 5,
    colors: List<Color> = List(5) { Color(0xFFFFB703) }
) {
    // A single transition drives every dot's scale and alpha, so all of them run on one clock and
    // keep their relative offsets across recompositions.
    val infiniteTransition = rememberInfiniteTransition(label = "wave")

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Index 0 starts at 0 ms and index 4 at 400 ms, so with five dots the last peak comes 400
        // ms after the first.
        repeat(dotCount) { index ->
            val delay = index * 100 // تأخیر آبشاری

            val scale by infiniteTransition.animateFloat(
                initialValue = 0.6f,
                targetValue = 1.4f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        // The value rises from 0.6 to 1.4 over 0–400 ms, falls back by 800 ms,
                        // then rests until 1200 ms and restarts. For example, dot 2 peaks at 600
                        // ms, when dot 0 is already back at 0.6.
                        durationMillis = 1200
                        0.6f at 0 using EaseInOut
                        1.4f at 400 using EaseInOut
                        0.6f at 800 using EaseInOut
                        0.6f at 1200
                    },
                    repeatMode = RepeatMode.Restart,
                    initialStartOffset = StartOffset(delay)
                ),
                label = "scale_$index"
            )

            // Alpha uses the same timeline as scale, so a dot is brightest exactly when it is
            // largest. Changing one timeline without the other makes them drift apart.
            val alpha by infiniteTransition.animateFloat(
                initialValue = 0.35f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        durationMillis = 1200
                        0.35f at 0 using EaseInOut
                        1f at 400 using EaseInOut
                        0.35f at 800 using EaseInOut
                        0.35f at 1200
                    },
                    repeatMode = RepeatMode.Restart,
                    initialStartOffset = StartOffset(delay)
                ),
                label = "alpha_$index"
            )

            // Scale only changes how the dot is drawn, not the space it takes in the row. A dot at
            // 1.4x (19.6 dp) spills 2.8 dp on each side, which stays inside the 12 dp gap. If
            // there are fewer colors than dots, the extra dots reuse the first color.
            Box(
                modifier = Modifier
                    .scale(scale)
                    .alpha(alpha)
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(colors.getOrElse(index) { colors.first() })
            )
        }
    }
}

/**
 * Loading inline — برای استفاده داخل صفحات
 */
@Composable
fun InlineLoadingDots(
    accent: Color,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Each dot's own color alpha multiplies with the animated alpha, so the third dot peaks at
        // 0.4 and dips to 0.4 × 0.35 = 0.14.
        WaveDots(
            dotCount = 3,
            colors = listOf(
                accent,
                accent.copy(alpha = 0.7f),
                accent.copy(alpha = 0.4f)
            )
        )
    }
}
