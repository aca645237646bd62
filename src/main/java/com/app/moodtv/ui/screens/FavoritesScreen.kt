/*
 * Renders a D-pad friendly favorites screen in Compose: a header with an accent bar, a title and a
 * back button, then one of three states (a spinner while loading, a count line with a poster grid
 * when the list has items, or an empty-state icon and message). FavoritesScreen keeps the selected
 * movie in one remembered MutableState and hands that same state object to the grid content and to
 * the dialog callback helpers. While the state holds a movie, FavActionDialog is shown with play,
 * remove and cancel actions, and focus goes straight to the play row. FavMovieCard draws a single
 * poster whose scale, darkening, title and badge follow its focus state, and it calls onFocused
 * each time it gains focus. The screen as a whole is laid out right-to-left, and the grid area is
 * switched back to left-to-right.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.theme.AppFonts

// ── رنگ‌های یکپارچه با اپ ──────────────────────────────────────────────────
private val FBg        = Color(0xFF0D1119)
private val FBg2       = Color(0xFF080C14)
private val FInput     = Color(0xFF1E2336)
private val FBorder    = Color(0xFF2E3450)
private val FText      = Color(0xFFECECEC)
/**
 * FMuted and FFont are internal rather than private, so other files in this module can reuse them;
 * the remaining colors are visible only in this file.
 */
internal val FMuted      = Color(0xFF8891B0)
private val FYellow    = Color(0xFFFFCC00)
private val FRed       = Color(0xFFFF4060)
internal val FFont       = AppFonts.Yekanbakh

/**
 * Favorites, loading flags and every outcome come from the caller through parameters and
 * callbacks. The only state this function owns is which movie the action dialog is showing.
 */
@Composable
fun FavoritesScreen(
    mood: Mood,
    favorites: List<ContentSummaryDto>,
    isLoading: Boolean,
    focusedMovieDetails: MovieDetailsDto?,
    isFocusedDetailsLoading: Boolean,
    onBack: () -> Unit,
    onMovieClick: (ContentSummaryDto) -> Unit,
    onMovieFocused: (ContentSummaryDto) -> Unit,
    onRemoveFavorite: (ContentSummaryDto) -> Unit,
) {
    // The MutableState object itself is kept, not only its value, so that the same holder can be
    // passed to the grid content and the callback helpers. A null value means no dialog is open.
    val dialogState = remember { mutableStateOf<ContentSummaryDto?>(null) }
    // Reading dialogMovie through this delegate subscribes this scope to the state, so any change
    // made through dialogState recomposes the dialog branch below.
    var dialogMovie by dialogState

    // اجبار RTL برای متن فارسی و فلش سمت راست
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The Box fills the screen with the vertical background gradient. It also hosts both the
        // main column and the dialog call, so the dialog appears whenever the state is set,
        // whatever the list is doing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(FBg, FBg2)))
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 40.dp, vertical = 28.dp)
            ) {
                // ── هدر ────────────────────────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .width(4.dp)
                                .height(22.dp)
                                .background(mood.palette.accent, RoundedCornerShape(2.dp))
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "علاقه‌مندی‌ها",
                            color = FText,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FFont
                        )
                    }
                    // Back does nothing itself and only forwards the click to onBack. Under the
                    // RTL provider the button sits at the far left end of the SpaceBetween row.
                    Button(
                        onClick = onBack,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = FInput)
                    ) {
                        androidx.compose.material3.Icon(
                            imageVector = androidx.compose.material.icons.Icons.Default.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("بازگشت", color = Color.White, fontSize = 13.sp, fontFamily = FFont)
                    }
                }

                // Fixed gap between the header row and whichever state the when block below picks.
                Spacer(modifier = Modifier.height(24.dp))

                // The branches are checked in order, so loading wins even when favorites already
                // has items. For example, isLoading = true with 5 favorites shows only the
                // spinner. Only a non-loading, empty list reaches the else branch.
                when {
                    isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = mood.palette.accent)
                    }

                    favorites.isNotEmpty() -> {
                        // The count is favorites.size taken as is, so duplicate entries are
                        // counted. A list of 3 items shows "3" before the label.
                        Text(
                            text = "${favorites.size} فیلم در لیست علاقه‌مندی‌ها",
                            modifier = Modifier.padding(bottom = 14.dp),
                            color = FMuted,
                            fontSize = 13.sp,
                            fontFamily = FFont
                        )
                        // اجبار LTR برای grid — مهم: بدون این RTL عناصر بدون weight سمت راست می‌چسبن
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            // FavoritesGridContent(...) returns a value that is invoked at once by
                            // the trailing (). Because the invocation sits inside the LTR
                            // provider, the grid composes left-to-right while the header and count
                            // text stay RTL. dialogState is passed along unchanged.
                            FavoritesGridContent(favorites, mood, onMovieFocused, dialogState)()
                        }
                    }

                    else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The empty state is centered in the space left under the header, with a
                        // 12dp gap between the icon and the message.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            androidx.compose.material3.Icon(
                                imageVector = androidx.compose.material.icons.Icons.Default.FavoriteBorder,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = mood.palette.accent.copy(alpha = 0.5f)
                            )
                            Text(
                                text = "هنوز فیلمی به علاقه‌مندی‌ها اضافه نکرده‌اید",
                                color = FMuted,
                                fontSize = 15.sp,
                                fontFamily = FFont
                            )
                        }
                    }
                }
            }

            // دیالوگ اکشن فیلم انتخاب‌شده
            val dto = dialogMovie
            // dialogMovie is copied into the local val dto first because a delegated property
            // cannot be smart cast. Each read goes through the getter, so only the local val can
            // be treated as non-null inside this if.
            if (dto != null) {
                // Play and remove close the dialog and then call their callback. Dismiss only
                // closes it and sends nothing out.
                FavActionDialog(
                    movie = dto,
                    accent = mood.palette.accent,
                    onPlay = FavMovieClick(onMovieClick, dto, dialogState),
                    onRemove = FavMovieRemove(onRemoveFavorite, dto, dialogState),
                    onDismiss = FavDialogClear(dialogState)
                )
            }
        }
    }
}

/**
 * Keeps no movie state of its own. Every outcome leaves through onPlay, onRemove or onDismiss. A
 * tap on the scrim, the cancel button and the platform dismiss request (for example, Back) all end
 * in onDismiss.
 */
@Composable
private fun FavActionDialog(
    movie: ContentSummaryDto,
    accent: Color,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit
) {
    // auto-focus روی پخش
    val playFR = remember { FocusRequester() }

    // usePlatformDefaultWidth = false lets the dialog content fill the window. This lets the scrim
    // cover the whole screen while the card sets its own 360dp width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Unit as the key means focus is requested once each time the dialog enters composition.
        // The dialog composes its content in its own window, so the effect runs here, after that
        // composition, when playFR is attached to the play row.
        LaunchedEffect(Unit) { playFR.requestFocus() }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Full-screen scrim behind the card. Its clickable has no indication and its own
            // interaction source, so a tap on it calls onDismiss with no ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.65f))
                    .clickable(interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }, indication = null, onClick = { onDismiss() })
            )
            // The card is declared after the scrim, so it is drawn above it. Its clip comes before
            // the background, so the fill follows the 20dp rounded corners.
            Column(
                modifier = Modifier
                    .width(360.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF1A1D2E))
                    .border(1.dp, accent.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                    .padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // پوستر
                Box(
                    modifier = Modifier
                        .width(90.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(10.dp))
                ) {
                    // The poster is cropped into a 90dp-wide, 2:3 box, which makes it 135dp tall.
                    AsyncImage(
                        model = movie.poster,
                        contentDescription = movie.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // A null title becomes an empty string. Long titles stop at two lines and end in
                // an ellipsis.
                Text(
                    text = movie.title ?: "",
                    modifier = Modifier.fillMaxWidth(),
                    color = FText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FFont,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(24.dp))

                // دکمه پخش
                val pInter = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                // pInter is shared by focusable and clickable, so collectIsFocusedAsState reports
                // the focus that the focusable modifier emits on this same source.
                val pFocused = pInter.collectIsFocusedAsState().value
                // The scale animates between 1 and 1.05 over 150ms whenever focus enters or leaves
                // the play row.
                val pScale by animateFloatAsState(if (pFocused) 1.05f else 1f, tween(150), label = "ps")
                // focusRequester is placed before focusable so that playFR targets this row's
                // focus node, which the dialog's LaunchedEffect focuses on open. The graphicsLayer
                // scale comes before clip and border, so the rounded outline grows with the row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer(scaleX = pScale, scaleY = pScale)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (pFocused) accent else accent.copy(alpha = 0.18f))
                        .border(1.dp, accent.copy(alpha = if (pFocused) 1f else 0.35f), RoundedCornerShape(12.dp))
                        .focusRequester(playFR)
                        .focusable(interactionSource = pInter)
                        .clickable(interactionSource = pInter, indication = null, onClick = { onPlay() })
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon and label switch to black when the row is focused, because the
                    // background then becomes the full-opacity accent color.
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.PlayArrow,
                        contentDescription = "پخش",
                        modifier = Modifier.size(22.dp),
                        tint = if (pFocused) Color.Black else accent
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("پخش فیلم", color = if (pFocused) Color.Black else accent, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FFont)
                }
                Spacer(modifier = Modifier.height(12.dp))

                // دکمه حذف
                val rInter = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                // The remove row uses the same interaction-source pattern as the play row, with
                // its own source, so the two rows track focus independently.
                val rFocused = rInter.collectIsFocusedAsState().value
                val rScale by animateFloatAsState(if (rFocused) 1.05f else 1f, tween(150), label = "rs")
                // Unlike the play row, this row has no focus requester, so it only gets focus when
                // the user moves to it. The focused and unfocused states swap between solid FRed
                // with white content and a faint FRed fill with FRed content.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer(scaleX = rScale, scaleY = rScale)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (rFocused) FRed else FRed.copy(alpha = 0.12f))
                        .border(1.dp, FRed.copy(alpha = if (rFocused) 1f else 0.3f), RoundedCornerShape(12.dp))
                        .focusable(interactionSource = rInter)
                        .clickable(interactionSource = rInter, indication = null, onClick = { onRemove() })
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.Delete,
                        contentDescription = "حذف",
                        modifier = Modifier.size(20.dp),
                        tint = if (rFocused) Color.White else FRed
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("حذف از علاقه‌مندی‌ها", color = if (rFocused) Color.White else FRed, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FFont)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Cancel calls the same onDismiss as the scrim and the platform dismiss request,
                // so all three close the dialog in the same way.
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                    Text("انصراف", color = FMuted, fontSize = 13.sp, fontFamily = FFont)
                }
            }
        }
    }
}

/**
 * Draws one favorites poster card whose look follows its own focus state. The parent decides what
 * focus and click mean through the onFocused and onClick callbacks.
 */
@Composable
internal fun FavMovieCard(
    movie: ContentSummaryDto,
    accent: Color,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    // A single interaction source feeds both focusable and clickable, so the focused flag below
    // reflects this card's own focus events.
    val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // The effect is keyed on focused, so it restarts on every focus change. It calls onFocused
    // only on the transition to true and does nothing when focus is lost. Because it runs as an
    // effect, the callback fires after composition rather than during it.
    LaunchedEffect(focused) { if (focused) onFocused() }

    // The dark overlay fades from 0 to 0.55 alpha over 220ms. The title fades from 0 to 1 over
    // 250ms on the line below.
    val shadowAlpha by animateFloatAsState(if (focused) 0.55f else 0f, tween(220, easing = FastOutSlowInEasing), label = "fov")
    val textAlpha   by animateFloatAsState(if (focused) 1f    else 0f, tween(250, easing = FastOutSlowInEasing), label = "fta")
    // This is spring(dampingRatio = 0.5, stiffness = 1500). A damping ratio below 1 lets the scale
    // briefly overshoot 1.05 before settling, unlike the tweened alphas.
    val scale       by animateFloatAsState(if (focused) 1.05f else 1f,  spring(0.5f, 1500f), label = "fsc")

    // aspectRatio(2/3) takes the width the parent gives and sets the height from it, so 120dp of
    // width gives 180dp of height. The border grows from 0.5dp to 2dp and turns to the accent
    // color on focus.
    Box(
        modifier = Modifier
            .aspectRatio(2f / 3f)
            .graphicsLayer(scaleX = scale, scaleY = scale)
            .clip(RoundedCornerShape(12.dp))
            .border(
                if (focused) 2.dp else 0.5.dp,
                if (focused) accent else FBorder.copy(alpha = 0.4f),
                RoundedCornerShape(12.dp)
            )
            .focusable(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() })
    ) {
        // Children are drawn in declaration order: poster, bottom gradient over the lower 55%,
        // dark overlay, rating and year badges, title, then the focus badge. Each later layer
        // paints over the earlier ones.
        AsyncImage(
            model = movie.poster,
            contentDescription = movie.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // گرادیان پایین پوستر
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.55f)
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.88f))))
        )

        // overlay تیره
        if (shadowAlpha > 0f) {
            // The overlay Box is only composed while shadowAlpha is above 0. Once the fade-out
            // reaches 0 it leaves composition instead of drawing a fully transparent layer.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = shadowAlpha)))
        }

        // امتیاز IMDb — بالا چپ
        val imdb = movie.imdb
        // The rating badge appears only when imdb is neither null nor blank. An empty or
        // whitespace-only string shows no badge.
        if (!imdb.isNullOrBlank()) {
            // The badge is pinned to TopStart of the card. The grid is composed under the LTR
            // provider, so that corner is the top left.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.Black.copy(alpha = 0.72f))
                    .border(1.dp, FYellow.copy(alpha = 0.8f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp)
            ) {
                Text("⭐ ${movie.imdb}", color = FYellow, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FFont)
            }
        }

        // سال — بالا راست
        if (!movie.year.isNullOrBlank()) {
            // The year badge uses the same non-null, non-blank rule as the rating and sits at
            // TopEnd, across from the rating badge.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xCC3D2B8E), Color(0xCC5E44CC))))
                    .padding(horizontal = 7.dp, vertical = 3.dp)
            ) {
                // This line is reached only after the check above has found year to be non-null
                // and non-blank.
                Text(movie.year!!, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FFont)
            }
        }

        // عنوان فیلم — ترانسپارنت + متن سفید، حالت هاور
        if (textAlpha > 0f) {
            // The title block is only composed while textAlpha is above 0. Its alpha is applied
            // through graphicsLayer, so the fade changes only how it is drawn, not its layout.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 10.dp)
                    .graphicsLayer(alpha = textAlpha)
            ) {
                // A null title becomes an empty string. The title is centered and limited to two
                // lines, ending in an ellipsis, over the dark bottom gradient.
                Text(
                    text = movie.title ?: "",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FFont,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }

        // Badge «کلیک کنید»
        AnimatedVisibility(
            visible = focused,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 6.dp),
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(150))
        ) {
            // This badge sits inside AnimatedVisibility driven by focused. It fades in over 200ms
            // when the card gains focus and fades out over 150ms when focus leaves.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(accent.copy(alpha = 0.9f))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text("کلیک کنید", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FFont)
            }
        }
    }
}
