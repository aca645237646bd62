/*
 * Renders a full-screen picker, driven by the remote's D-pad, for paging through a list of moods
 * and then opening one or running one of three top navigation actions. Loading and error states
 * return early with their own screens. Otherwise one focusable Box takes every key through
 * onPreviewKeyEvent and updates three saveable values: the mood index, the top-icon index and the
 * section that owns focus. All visuals are rebuilt from those values on each recomposition. These
 * are a crossfading background and text column keyed on the mood index, scrims tinted by the
 * current palette, a dot indicator and an icon row. Choices leave the screen only through
 * onMoodSelected and onTopAction, when Enter or D-pad center is pressed.
 */
package com.app.moodtv.ui.screens

import android.view.KeyEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.TopNavAction
import com.app.moodtv.ui.theme.AppFonts

/**
 * Stateless toward its caller: it owns only transient selection state, and loading, error and
 * retry are decided and handled by whoever supplies these parameters.
 */
@Composable
fun MoodSelectionScreen(
    moods: List<Mood>,
    isLoading: Boolean,
    isNetworkError: Boolean,
    isLoggedIn: Boolean,
    onMoodSelected: (Mood) -> Unit,
    onTopAction: (TopNavAction) -> Unit,
    onRetry: () -> Unit
) {
    // The early returns come before the state holders, so those holders exist only while content
    // is shown. Passing through the loading or error branch can leave the composition and bring
    // selection back to its starting values.
    if (isLoading) {
        MoodLoadingScreen(message = "در حال دریافت اطلاعات...")
        return
    }

    // An empty list is treated like a network failure. Code below can therefore expect at least
    // one mood, which keeps the modulo arithmetic in the key handler from dividing by zero.
    if (isNetworkError || moods.isEmpty()) {
        NoInternetScreen(onRetry = onRetry)
        return
    }

    // Position in moods, starting at the first entry. It is changed only by the key handler with
    // wrap-around, and rememberSaveable keeps it across configuration changes.
    val selectedIndex = rememberSaveable { mutableIntStateOf(0) }
    // Decides whether D-pad left and right step through moods or through top icons, and what Enter
    // triggers. Up and down switch this value.
    val focusSection = rememberSaveable { mutableStateOf(MoodFocusSection.MoodContent) }
    // Index into topActions. It only changes modulo topActions.size starting from 0, so the lookup
    // on Enter stays in range.
    val selectedTopIndex = rememberSaveable { mutableIntStateOf(0) }
    // Attached to the root Box below. Without focus the Box would receive no key events and the
    // screen would not respond to the remote.
    val focusRequester = remember { FocusRequester() }

    // The list order is both the drawing order of the icons and the order that left and right
    // cycle through.
    val topActions = listOf(TopNavAction.Search, TopNavAction.Auth, TopNavAction.Favorites)

    // Runs once when this branch first enters composition, handing focus to the root Box.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // getOrNull returns null instead of throwing if a restored index falls past the end of a
    // shorter list. In that case only the fallback background color is drawn.
    val currentMood = moods.getOrNull(selectedIndex.intValue)

    // Key handling sits on this outer Box, so the mood text, dots and icons drawn inside need no
    // focus of their own.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(currentMood?.palette?.background ?: Color(0xFF060D15))
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                // Only ACTION_DOWN reaches here. Key-up events return false from the line above
                // and pass on untouched.
                when (event.nativeKeyEvent.keyCode) {
                    // Left moves forward with wrap-around. With 3 moods and index 2, (2 + 1) % 3
                    // gives 0, back to the first mood.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        when (focusSection.value) {
                            MoodFocusSection.TopIcons -> selectedTopIndex.intValue =
                                (selectedTopIndex.intValue + 1) % topActions.size
                            MoodFocusSection.MoodContent -> if (moods.isNotEmpty()) {
                                selectedIndex.intValue =
                                    (selectedIndex.intValue + 1) % moods.size
                            }
                            else -> {}
                        }
                        // Returning true consumes the key even when nothing changed, so the focus
                        // system does not move focus away from the Box.
                        true
                    }
                    // Right moves backward. Adding size before the modulo keeps the result
                    // non-negative: at index 0 with 3 moods, (0 - 1 + 3) % 3 gives 2.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        when (focusSection.value) {
                            MoodFocusSection.TopIcons -> selectedTopIndex.intValue =
                                (selectedTopIndex.intValue - 1 + topActions.size) % topActions.size
                            MoodFocusSection.MoodContent -> if (moods.isNotEmpty()) {
                                selectedIndex.intValue =
                                    (selectedIndex.intValue - 1 + moods.size) % moods.size
                            }
                            else -> {}
                        }
                        true
                    }
                    // Only the section changes, and selectedTopIndex keeps its value. Returning to
                    // the icons therefore highlights the icon that was last selected.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        focusSection.value = MoodFocusSection.TopIcons
                        true
                    }
                    // The mood index is left untouched, so going down returns to the same mood
                    // that was on screen.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        focusSection.value = MoodFocusSection.MoodContent
                        true
                    }
                    // Both the Enter key and the D-pad center key confirm. What they confirm
                    // depends on the section that owns focus.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        when (focusSection.value) {
                            // The index is always in range here, because selectedTopIndex is only
                            // ever set modulo topActions.size.
                            MoodFocusSection.TopIcons -> onTopAction(topActions[selectedTopIndex.intValue])
                            // currentMood is null only for an out-of-range index, and in that case
                            // Enter does nothing.
                            MoodFocusSection.MoodContent -> currentMood?.let { onMoodSelected(it) }
                            else -> {}
                        }
                        true
                    }
                    else -> false
                }
            }
    ) {
        // All layers below draw in order, each on top of the previous one, and can use currentMood
        // as non-null.
        currentMood?.let {

            // ──────────────────────────────────
            // ۱) پس‌زمینه فول‌اسکرین باحرکت
            // ──────────────────────────────────
            AnimatedContent(
                targetState = selectedIndex.intValue,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = { fadeIn(tween(500)) togetherWith fadeOut(tween(400)) },
                label = "bg"
            ) { index ->
                val m = moods.getOrNull(index) ?: return@AnimatedContent
                // The background crossfades on every index change, fading in over 500 ms and out
                // over 400 ms. It uses the mood looked up from the animated index, so the outgoing
                // image stays correct while it fades.
                if (!m.backgroundUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = m.backgroundUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Without a background URL, a radial gradient is built from three palette
                    // colors, going from stroke at the center to background at the edge.
                    Box(
                        modifier = Modifier.fillMaxSize().background(
                            Brush.radialGradient(
                                colors = listOf(
                                    m.palette.stroke,
                                    m.palette.elevated,
                                    m.palette.background
                                )
                            )
                        )
                    )
                }
            }

            // ──────────────────────────────────
            //   ۲) گرادیان برای متن
            // ──────────────────────────────────
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0.00f to Color.Transparent,
                            0.18f to currentMood.palette.background.copy(alpha = 0.12f),
                            0.38f to currentMood.palette.background.copy(alpha = 0.50f),
                            0.55f to currentMood.palette.background.copy(alpha = 0.80f),
                            0.70f to currentMood.palette.background.copy(alpha = 0.95f),
                            1.00f to currentMood.palette.background
                        )
                    )
                )
            )

            // ۳) گرادیان پایین‌صفحه (ایندیکاتور خوانا)
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.00f to Color.Transparent,
                            0.60f to Color.Transparent,
                            0.82f to currentMood.palette.background.copy(alpha = 0.65f),
                            1.00f to currentMood.palette.background
                        )
                    )
                )
            )

            // ──────────────────────────────────
            // ۴) ستون متن چپ‌چین
            // ──────────────────────────────────
            AnimatedContent(
                targetState = selectedIndex.intValue,
                modifier = Modifier.align(Alignment.CenterStart).fillMaxHeight().fillMaxWidth(0.52f)
                    .padding(start = 52.dp, bottom = 80.dp),
                transitionSpec = { fadeIn(tween(400)) togetherWith fadeOut(tween(300)) },
                label = "text"
            ) { index ->
                val contentMood = moods.getOrNull(index) ?: return@AnimatedContent
                // contentMood comes from the animated index rather than currentMood, so the
                // fading-out title and subtitle keep their own mood's text. Alignment.CenterStart
                // follows layout direction, so in a right-to-left locale this column sits on the
                // right.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // عنوان حالت
                    Text(
                        text = contentMood.titleFa,
                        color = Color.White,
                        fontSize = 64.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = AppFonts.Yekanbakh,
                        textAlign = TextAlign.Start,
                        lineHeight = 72.sp
                    )

                    // Fixed gap between title and subtitle.
                    Spacer(Modifier.height(14.dp))

                    // زیرعنوان
                    Text(
                        text = contentMood.subtitleFa,
                        color = contentMood.palette.accent,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = AppFonts.Yekanbakh,
                        textAlign = TextAlign.Start
                    )

                    // Larger gap that separates the text from the action pill below.
                    Spacer(Modifier.height(36.dp))

                    // ── دکمه (فقط در حالت انتخاب) ──
                    if (focusSection.value == MoodFocusSection.MoodContent) {
                        // The pill is a visual cue only, shown while the mood section has focus,
                        // and has no click handler. Enter is handled by the root Box.
                        Row(
                            modifier = Modifier.clip(RoundedCornerShape(50.dp))
                                .background(contentMood.palette.accent)
                                .padding(horizontal = 28.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Dark fixed text color, so the label stays legible on the accent fill
                            // whatever the palette.
                            Text(
                                text = "بزن بریم",
                                color = Color(0xFF0D0D0D),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = AppFonts.Yekanbakh
                            )
                            // Second label in the pill, with the same color and weight as the
                            // first.
                            Text(
                                text = "›",
                                color = Color(0xFF0D0D0D),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = AppFonts.Yekanbakh
                            )
                        }
                    }
                }
            }

            // ──────────────────────────────────
            // ۵) ایندیکاتور نقطه‌ای
            // ──────────────────────────────────
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 28.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per mood. The dot at selectedIndex animates its width from 7 dp to 24 dp
                // over 250 ms, and the others shrink back.
                moods.forEachIndexed { index, _ ->
                    val isActive = index == selectedIndex.intValue
                    val width = animateDpAsState(
                        targetValue = if (isActive) 24.dp else 7.dp,
                        animationSpec = tween(250),
                        label = "dotW"
                    )
                    // Height stays at 7 dp. The active dot gets 4 dp corners so its wider shape
                    // forms a pill, while inactive dots clip to a circle.
                    Box(
                        modifier = Modifier
                            .width(width.value)
                            .height(7.dp)
                            .clip(if (isActive) RoundedCornerShape(4.dp) else CircleShape)
                            .background(
                                if (isActive) currentMood.palette.accent
                                else Color.White.copy(alpha = 0.35f)
                            )
                    )
                }
            }

            // ──────────────────────────────────
            // ۶) آیکون‌های بالا راست
            // ──────────────────────────────────
            Row(
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 28.dp, end = 28.dp).zIndex(10f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // An icon is highlighted only when the top section owns focus and its index
                // matches. While moods have focus, no icon looks selected.
                topActions.forEachIndexed { index, action ->
                    val isActive = focusSection.value == MoodFocusSection.TopIcons && index == selectedTopIndex.intValue
                    // Scaling to 1.12 makes the 48 dp box look about 53.8 dp. scale only changes
                    // drawing, not layout, so neighbouring icons do not shift.
                    val scale = animateFloatAsState(
                        targetValue = if (isActive) 1.12f else 1.0f,
                        animationSpec = tween(180),
                        label = "ts"
                    )
                    // The accent is read from currentMood directly, not animated, so icon tints
                    // switch at once when the mood changes.
                    val accent = currentMood.palette.accent
                    Box(
                        modifier = Modifier
                            .scale(scale.value)
                            .size(48.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                if (isActive) accent.copy(alpha = 0.22f)
                                else Color.Black.copy(alpha = 0.5f)
                            )
                            .border(
                                1.dp,
                                if (isActive) accent else Color.White.copy(alpha = 0.2f),
                                RoundedCornerShape(14.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon comes from the action, with one case for each of the three
                        // entries in topActions.
                        Icon(
                            imageVector = when (action) {
                                TopNavAction.Search -> Icons.Default.Search
                                // The auto-mirrored Login icon flips horizontally in right-to-left
                                // layouts, unlike the other two icons.
                                TopNavAction.Auth -> Icons.AutoMirrored.Filled.Login
                                TopNavAction.Favorites -> Icons.Default.Favorite
                            },
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = if (isActive) accent else Color.White.copy(alpha = 0.85f)
                        )
                    }
                }
            }
        }
    }
}
