/*
 * Shows a full-screen offline notice for a remote-driven TV interface, with two pulsing rings
 * behind a circled cross, a title that defaults to a built-in message, a fixed hint line and a
 * pill-shaped retry button. The root box takes focus as soon as it enters composition, so an Enter
 * or D-pad center press calls onRetry even before the user moves focus. One infinite transition
 * drives the rings and their cycles never stop. The button's look follows retryFocused, a local
 * flag rather than real focus tracking.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.ui.theme.AppFonts

/**
 * The caller owns all retry logic: onRetry may run many times, once per qualifying key-down, and
 * nothing here blocks repeats while a retry is in progress.
 */
@Composable
fun NoInternetScreen(
    message: String = "اتصال به اینترنت برقرار نیست",
    onRetry: () -> Unit
) {
    // The remembered requester survives recomposition, so focus is requested on the same node each
    // time.
    val requester = remember { FocusRequester() }
    // The effect is keyed on Unit, so it runs once after the first composition, when the requester
    // is already attached to the root box below. It does not run again on later recompositions.
    LaunchedEffect(Unit) { requester.requestFocus() }

    // ── چند حلقه ‌ی موج‌مانند ─────────────────────────────────────────────
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")

    // حلقه ۱
    val pulse1Alpha by infiniteTransition.animateFloat(
        initialValue = 0.6f, targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(1800, easing = EaseOut), RepeatMode.Restart),
        label = "r1"
    )
    // Ring one grows from 1x to 2.2x while its alpha falls from 0.6 to 0, both over 1800 ms, so it
    // fades out as it expands. RepeatMode.Restart snaps it back to small and opaque for the next
    // cycle.
    val pulse1Scale by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 2.2f,
        animationSpec = infiniteRepeatable(tween(1800, easing = EaseOut), RepeatMode.Restart),
        label = "rs1"
    )
    // حلقه ۲ — با فاز تأخیر
    val pulse2Alpha by infiniteTransition.animateFloat(
        initialValue = 0.5f, targetValue = 0f,
        animationSpec = infiniteRepeatable(
            tween(1800, easing = EaseOut), RepeatMode.Restart,
            initialStartOffset = StartOffset(600)
        ),
        label = "r2"
    )
    // The 600 ms StartOffset is one third of the 1800 ms cycle, so ring two trails ring one by a
    // third of a beat. This keeps one ring visible while the other restarts.
    val pulse2Scale by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 2.2f,
        animationSpec = infiniteRepeatable(
            tween(1800, easing = EaseOut), RepeatMode.Restart,
            initialStartOffset = StartOffset(600)
        ),
        label = "rs2"
    )

    // دکمه — اسکیل در فوکوس
    var retryFocused by remember { mutableStateOf(false) }
    // Moves the button's scale toward 1.08 when retryFocused is true and back to 1 otherwise,
    // taking 150 ms each way.
    val retryScale by animateFloatAsState(
        if (retryFocused) 1.08f else 1f,
        animationSpec = tween(150), label = "btn"
    )

    // The preview handler here runs before any handler on a descendant. If it returns true for
    // Enter, the event is consumed at this level whether focus is on this box or on the retry
    // button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF0D1825), Color(0xFF060D15))
                )
            )
            .focusRequester(requester)
            .focusable()
            .onPreviewKeyEvent { ev ->
                if (ev.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                // Only ACTION_DOWN events pass the check above. Key-up returns false, but a held
                // key sends repeated ACTION_DOWN events, and each one calls onRetry.
                when (ev.nativeKeyEvent.keyCode) {
                    // Both the D-pad center key and Enter count as confirm, so either a TV remote
                    // or a keyboard can trigger a retry.
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> { onRetry(); true }
                    else -> false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Arrangement.spacedBy(0.dp) adds no gap between items. The Spacers below set each gap
        // explicitly.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // ── موج قلبی ─────────────────────────────────────────────────
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(160.dp)) {

                // حلقه ۱ (پس‌زمینه)
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .scale(pulse1Scale)
                        .clip(CircleShape)
                        .background(Color(0xFFEF4444).copy(alpha = pulse1Alpha * 0.25f))
                        .border(1.dp, Color(0xFFEF4444).copy(alpha = pulse1Alpha), CircleShape)
                )
                // حلقه ۲ (جلو)
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .scale(pulse2Scale)
                        .clip(CircleShape)
                        .background(Color(0xFFEF4444).copy(alpha = pulse2Alpha * 0.15f))
                        .border(1.dp, Color(0xFFEF4444).copy(alpha = pulse2Alpha), CircleShape)
                )
                // دایره‌ی وسط با آیکون
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                listOf(Color(0xFF1F2937), Color(0xFF111827))
                            )
                        )
                        .border(1.5.dp, Color(0xFFEF4444).copy(alpha = 0.6f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // آیکون WiFi قطع — متن ساده
                    Text("✕", color = Color(0xFFEF4444), fontSize = 28.sp,
                        fontWeight = FontWeight.Black)
                }
            }

            // The pulse box is a fixed 160 dp, and scale() changes only drawing, not layout. A 100
            // dp ring at 2.2x draws at 220 dp and extends past this box without pushing this
            // spacer down.
            Spacer(Modifier.height(24.dp))

            // ── متن ───────────────────────────────────────────────────────
            Text(
                message,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh,
                textAlign = TextAlign.Center
            )
            // This 10 dp gap pairs the title with its hint line, smaller than the 24 dp above and
            // the 36 dp below.
            Spacer(Modifier.height(10.dp))
            // The hint is fixed text and is not affected by the message parameter. Its embedded
            // newline, centered alignment and 22 sp line height keep the two lines evenly spaced.
            Text(
                "لطفاً اتصال اینترنت خود را بررسی کنید\nو دوباره تلاش کنید",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontFamily = AppFonts.Yekanbakh,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )

            // The 36 dp gap sets the button apart from the text block above it.
            Spacer(Modifier.height(36.dp))

            // ── دکمه‌ی تلاش مجدد ──────────────────────────────────────────
            Box(
                modifier = Modifier
                    .scale(retryScale)
                    .clip(RoundedCornerShape(50.dp))
                    .background(
                        if (retryFocused)
                            Brush.horizontalGradient(listOf(Color(0xFFEF4444), Color(0xFFFF6B6B)))
                        else
                            Brush.horizontalGradient(listOf(Color(0xFFEF4444).copy(alpha = 0.25f), Color(0xFFFF6B6B).copy(alpha = 0.25f)))
                    )
                    .border(
                        if (retryFocused) 2.dp else 1.dp,
                        if (retryFocused) Color(0xFFFF6B6B) else Color(0xFFEF4444).copy(alpha = 0.5f),
                        RoundedCornerShape(50.dp)
                    )
                    .padding(horizontal = 40.dp, vertical = 14.dp)
                    .focusable()
                    .onPreviewKeyEvent { ev ->
                        if (ev.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
                            (ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                                    ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                            // This handler matches the same keys as the root handler. It returns
                            // true only for a key-down of center or Enter and passes every other
                            // key on.
                            onRetry(); true
                        } else false
                    },
                contentAlignment = Alignment.Center
            ) {
                // دکمه از ابتدا در حالت فوکوس‌دار نمایش داده می‌شود
                LaunchedEffect(Unit) { retryFocused = true }
                // retryFocused is set true once, on first composition, and nothing in this file
                // sets it back to false. The button therefore keeps its full-opacity gradient, 2
                // dp border and 1.08x scale, not the 0.25-alpha idle style.
                Text(
                    "🔄  تلاش مجدد",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Yekanbakh
                )
            }
        }
    }
}
