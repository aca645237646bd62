/*
 * Renders the subscription purchase flow for a TV remote and switches between four views driven by
 * the view model's `purchaseState`: plan list, QR payment, success and failure.
 * `SubscriptionScreen` collects `uiState` once and hands plain values and view-model method
 * references down to each view, so no child composable reads the view model itself. Focus and
 * D-pad handling are explicit: each view uses `FocusRequester`s, `focusable` and `onKeyEvent`,
 * while the root box catches Back and Escape first. The helpers at the end turn a payment URL into
 * a QR bitmap and scale and group raw price strings for display.
 */
package com.app.moodtv.ui.screens

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.SubscriptionDto
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.theme.AppFonts
import com.app.moodtv.ui.viewmodel.QR_TIMEOUT_SECONDS
import com.app.moodtv.ui.viewmodel.SubPurchaseState
import com.app.moodtv.ui.viewmodel.SubscriptionViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.delay

/**
 * Entry point of the screen; every user action is forwarded either to `onBack` or to a method of
 * `vm`, and all displayed data comes from one snapshot of `vm.uiState`.
 */
@Composable
fun SubscriptionScreen(
    mood: Mood,
    onBack: () -> Unit,
    vm: SubscriptionViewModel
) {
    // Each new emission of `uiState` recomposes the screen, so plans, countdown and subscription
    // always reflect the latest view-model state.
    val state by vm.uiState.collectAsState()
    // The mood's accent colour is resolved once here and passed to every sub-view, so all four
    // views share the same highlight colour.
    val accent = mood.palette.accent

    // `onPreviewKeyEvent` runs before any child's `onKeyEvent`, so a KeyDown of Back or Escape
    // leaves the screen from every sub-view and returns true, which stops the event from reaching
    // focused cards or buttons.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF060D15), Color(0xFF0D1117))))
            .onPreviewKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown &&
                    (ev.key == Key.Back || ev.key == Key.Escape)
                ) { onBack(); true } else false
            }
    ) {
        // The crossfade is keyed on `purchaseState`; the lambda receives the state captured for
        // that content, so an outgoing view keeps drawing its own branch while it fades out. A
        // state that matches none of the branches draws nothing here.
        AnimatedContent(
            targetState = state.purchaseState,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "sub_content",
        ) { purchaseState ->
            when {
                // ── Plan selection ───────────────────────────────────────────
                purchaseState is SubPurchaseState.Idle ||
                purchaseState is SubPurchaseState.CreatingOrder -> {
                    // Idle and CreatingOrder share the plan list, but CreatingOrder forces
                    // `loading`, which swaps the cards for a spinner, so no second plan can be
                    // picked while an order is being created.
                    PlanListContent(
                        plans = state.plans,
                        loading = state.isPlansLoading || purchaseState is SubPurchaseState.CreatingOrder,
                        error = state.plansError,
                        accent = accent,
                        onBuy = vm::startPurchase,
                        onRetryPlans = vm::refreshPlans,
                        onBack = onBack,
                    )
                }

                // ── QR payment ───────────────────────────────────────────────
                purchaseState is SubPurchaseState.ShowQr -> {
                    // `qrUrl` is read from the smart-cast ShowQr state, while the countdown comes
                    // from the shared UI state and ticks independently of the QR content.
                    QrPaymentContent(
                        qrUrl = purchaseState.qrUrl,
                        countdown = state.qrCountdownSeconds,
                        totalTime = QR_TIMEOUT_SECONDS,
                        accent = accent,
                        onCancel = vm::cancelPurchase,
                    )
                }

                // ── Success ──────────────────────────────────────────────────
                purchaseState is SubPurchaseState.Success -> {
                    // The subscription shown here comes from `state.currentSubscription`, not from
                    // the Success state, and may be null, in which case the detail line is left
                    // out.
                    SuccessContent(
                        subscription = state.currentSubscription,
                        accent = accent,
                        onBack = onBack,
                    )
                }

                // ── Failed ───────────────────────────────────────────────────
                purchaseState is SubPurchaseState.Failed -> {
                    // The failure text is carried inside the Failed state itself; retry and back
                    // are the only ways out of this view.
                    FailedContent(
                        message = purchaseState.message,
                        accent = accent,
                        onRetry = vm::retryAfterFailed,
                        onBack = onBack,
                    )
                }
            }
        }
    }
}

// ── Plan list ─────────────────────────────────────────────────────────────────

@Composable
private fun PlanListContent(
    plans: List<PlanDto>,
    loading: Boolean,
    error: String?,
    accent: Color,
    onBuy: (PlanDto) -> Unit,
    onRetryPlans: () -> Unit,
    onBack: () -> Unit,
) {
    // One `FocusRequester` per plan, index-aligned with `plans`; the list is rebuilt only when the
    // plan count changes, so a new list of the same size reuses the existing requesters.
    val planFocusRequesters = remember(plans.size) { List(plans.size) { FocusRequester() } }

    // Runs again only when the plan count changes, and never for an empty list, so the `[0]`
    // access below cannot go out of range.
    LaunchedEffect(plans.size) {
        if (plans.isEmpty()) return@LaunchedEffect
        // The 120 ms delay gives the LazyRow time to compose the first card and attach its
        // requester. `requestFocus` throws if no node is attached (for example, while the spinner
        // is shown), and that exception is swallowed.
        delay(120)
        try { planFocusRequesters[0].requestFocus() } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 60.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("خرید اشتراک", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black, fontFamily = AppFonts.Yekanbakh)
            TvButton("← بازگشت", Color.White.copy(alpha = 0.25f), onBack)
        }

        when {
            // Branch order matters: `loading` wins over `error`, and `error` wins over an empty
            // list, so a pending load hides a stale error, and an error hides any plans still
            // held.
            loading -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accent)
            }
            // The retry button calls `refreshPlans` on the view model; this view only shows the
            // result once the loading, error or plans values change.
            error != null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text(error, color = Color.Red.copy(alpha = 0.8f), textAlign = TextAlign.Center, fontFamily = AppFonts.Yekanbakh)
                    Spacer(Modifier.height(12.dp))
                    TvButton("تلاش مجدد", accent, onRetryPlans)
                }
            }
            // Reached only when loading has finished without an error and the list is empty, so no
            // requester exists and none is requested.
            plans.isEmpty() -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text("پلنی موجود نیست", color = Color.White.copy(alpha = 0.5f), fontFamily = AppFonts.Yekanbakh)
            }
            else -> {
                Text("یک پلن را انتخاب کنید", color = Color.White.copy(alpha = 0.55f), fontSize = 15.sp, fontFamily = AppFonts.Yekanbakh)
                // Forcing LTR keeps plan 0 at the left edge, so the Left and Right keys, which
                // move to index −1 and +1, match what the viewer sees even when the surrounding
                // layout is right-to-left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        contentPadding = PaddingValues(horizontal = 4.dp)
                    ) {
                        // Each card gets the requester at its own index. At the ends, the nav
                        // lambdas do nothing, but the card still consumes the key, so Left on the
                        // first card or Right on the last card never moves focus out of the row.
                        itemsIndexed(plans) { index, plan ->
                            PlanCard(
                                plan = plan,
                                focusRequester = planFocusRequesters[index],
                                accent = accent,
                                onSelect = { onBuy(plan) },
                                onNavLeft = {
                                    if (index > 0) {
                                        try { planFocusRequesters[index - 1].requestFocus() } catch (_: Exception) {}
                                    }
                                },
                                onNavRight = {
                                    if (index < plans.lastIndex) {
                                        try { planFocusRequesters[index + 1].requestFocus() } catch (_: Exception) {}
                                    }
                                },
                            )
                        }
                    }
                }
                // Static hint for remote users describing the confirm and arrow keys handled by
                // `PlanCard`.
                Text("OK / Enter = خرید   ◄► = جابجایی", color = Color.White.copy(alpha = 0.3f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh)
            }
        }
    }
}

/**
 * A selectable plan tile whose look (scale, gradient, border, price colour, buy strip) follows its
 * own focus state. Navigation between cards is delegated to the caller through `onNavLeft` and
 * `onNavRight`.
 */
@Composable
internal fun PlanCard(
    plan: PlanDto,
    focusRequester: FocusRequester,
    accent: Color,
    onSelect: () -> Unit,
    onNavLeft: () -> Unit,
    onNavRight: () -> Unit,
) {
    // The same interaction source is given to `focusable` and `clickable`, so `isFocused` reflects
    // the card's real focus and drives every focus-dependent style below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Grows the focused card to 108% over 150 ms; `scale` is applied first in the modifier chain,
    // so the border and background grow with it.
    val scale by animateFloatAsState(if (isFocused) 1.08f else 1f, tween(150), label = "scale")

    // Only the exact strings "30", "90", "180" and "365" get a named duration; anything else, such
    // as "45" or "30.0", is shown as the raw value followed by a days suffix.
    val timeLabel = when (plan.time) {
        "30"  -> "۱ ماهه"
        "90"  -> "۳ ماهه"
        "180" -> "۶ ماهه"
        "365" -> "۱ ساله"
        else  -> "${plan.time} روز"
    }

    Box(
        modifier = Modifier
            .scale(scale)
            .width(210.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                if (isFocused) Brush.verticalGradient(listOf(accent.copy(alpha = 0.28f), accent.copy(alpha = 0.1f)))
                else Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.07f), Color.White.copy(alpha = 0.03f)))
            )
            .border(
                if (isFocused) 2.dp else 1.dp,
                if (isFocused) accent else Color.White.copy(alpha = 0.12f),
                RoundedCornerShape(20.dp)
            )
            .focusRequester(focusRequester)
            .onKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Returning true for Left and Right even when the nav lambda does nothing stops
                // the default focus search from moving focus elsewhere.
                when (ev.key) {
                    Key.DirectionLeft  -> { onNavLeft();  true }
                    Key.DirectionRight -> { onNavRight(); true }
                    // Enter, NumPad Enter and D-pad centre all buy on KeyDown, matching what a
                    // click on the card does.
                    Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> { onSelect(); true }
                    else -> false
                }
            }
            .focusable(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null) { onSelect() }
            .padding(24.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // `isSpecial` only adds the accent-coloured badge above the name and changes nothing
            // else on the card.
            if (plan.isSpecial) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(accent)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text("پیشنهاد ویژه", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh)
                }
            }
            // A null plan name is shown as an empty line rather than skipped, so card heights stay
            // consistent.
            Text(plan.name ?: "", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, fontFamily = AppFonts.Yekanbakh)
            Text(timeLabel, color = Color.White.copy(alpha = 0.55f), fontSize = 13.sp, fontFamily = AppFonts.Yekanbakh)

            Spacer(Modifier.height(4.dp))

            // The old price line appears only when a non-blank discount differs as a string from
            // `price`. For example, price "100000" with discount "80000" shows both lines, while
            // "80000" with "80000" shows only one.
            val hasDiscount = !plan.discountPrice.isNullOrBlank() && plan.discountPrice != plan.price
            if (hasDiscount) {
                Text(
                    formatPrice(plan.price) + " تومان",
                    color = Color.White.copy(alpha = 0.35f),
                    fontSize = 12.sp,
                    fontFamily = AppFonts.Yekanbakh,
                )
            }
            // The discount price is preferred whenever it is non-blank, even when it equals the
            // regular price.
            Text(
                formatPrice(plan.discountPrice?.ifBlank { null } ?: plan.price) + " تومان",
                color = if (isFocused) accent else Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh,
            )

            // The buy strip is decoration inside the card; the whole card is the focus and click
            // target.
            Spacer(Modifier.height(4.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isFocused) accent else accent.copy(alpha = 0.18f))
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("خرید", color = if (isFocused) Color.Black else Color.White.copy(alpha = 0.75f), fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh)
            }
        }
    }
}

// ── TV-focusable button ───────────────────────────────────────────────────────

@Composable
internal fun TvButton(label: String, accent: Color, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Shared D-pad button used on all four views; it fires on a confirm-key KeyDown and on click,
    // and highlights with the given accent while focused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (isFocused) 1.06f else 1f, tween(150), label = "btn")
    Box(
        modifier = modifier
            .scale(scale)
            .clip(RoundedCornerShape(14.dp))
            .background(if (isFocused) accent else accent.copy(alpha = 0.18f))
            .border(1.5.dp, accent, RoundedCornerShape(14.dp))
            .onKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown &&
                    (ev.key == Key.Enter || ev.key == Key.NumPadEnter || ev.key == Key.DirectionCenter)
                ) { onClick(); true } else false
            }
            .focusable(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null) { onClick() }
            .padding(horizontal = 28.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (isFocused) Color.Black else Color.White.copy(alpha = 0.85f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFonts.Yekanbakh,
        )
    }
}

// ── QR payment ────────────────────────────────────────────────────────────────

@Composable
private fun QrPaymentContent(
    qrUrl: String,
    countdown: Int,
    totalTime: Int,
    accent: Color,
    onCancel: () -> Unit,
) {
    // The QR bitmap is encoded once per URL and kept across the countdown's recompositions. A null
    // result (encoding failed) leaves a spinner in the QR box.
    val qrBitmap = remember(qrUrl) { generateQrBitmap(qrUrl) }
    // `totalTime` must be positive. For example, countdown 150 with total 300 gives progress 0.5,
    // mins 2 and secs 30, which displays as "02:30".
    val progress = countdown.toFloat() / totalTime
    val mins = countdown / 60
    val secs = countdown % 60

    Column(
        // Scrolls when the screen is too short for all of it (a 540dp TV), so cancel stays reachable.
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
    ) {
        Text("برای پرداخت QR Code را اسکن کنید", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh, textAlign = TextAlign.Center)
        Text("با گوشی خود کد زیر را اسکن کنید و پرداخت را تکمیل کنید", color = Color.White.copy(alpha = 0.55f), fontSize = 14.sp, fontFamily = AppFonts.Yekanbakh, textAlign = TextAlign.Center)

        Box(
            modifier = Modifier.size(220.dp).clip(RoundedCornerShape(16.dp)).background(Color.White).padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (qrBitmap != null) {
                Image(bitmap = qrBitmap.asImageBitmap(), contentDescription = "QR", modifier = Modifier.fillMaxSize())
            } else {
                CircularProgressIndicator(color = accent)
            }
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Below 60 seconds remaining, both this text and the progress bar turn red.
            Text(
                "مهلت پرداخت: %02d:%02d".format(mins, secs),
                color = if (countdown < 60) Color.Red.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.65f),
                fontSize = 14.sp,
                fontFamily = AppFonts.Yekanbakh,
            )
            // LTR makes the progress bar fill and drain from the left, whatever the surrounding
            // layout direction is.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.width(220.dp).height(4.dp).clip(RoundedCornerShape(2.dp)),
                    color = if (countdown < 60) Color.Red else accent,
                    trackColor = Color.White.copy(alpha = 0.15f),
                )
            }
        }

        Text("بعد از پرداخت موفق، اشتراک خودکار فعال می‌شود", color = Color.White.copy(alpha = 0.45f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh, textAlign = TextAlign.Center)

        // Cancel calls the view model's `cancelPurchase`; leaving the QR view then depends on the
        // state the view model emits.
        TvButton("انصراف", Color.White.copy(alpha = 0.25f), onCancel)
    }
}

// ── Success ───────────────────────────────────────────────────────────────────

@Composable
private fun SuccessContent(
    subscription: SubscriptionDto?,
    accent: Color,
    onBack: () -> Unit,
) {
    // The whole column is made focusable and focused once on entry, so a confirm key pressed
    // anywhere returns the user without first moving to the button.
    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown &&
                    (ev.key == Key.Enter || ev.key == Key.NumPadEnter || ev.key == Key.DirectionCenter)
                ) { onBack(); true } else false
            }
            .focusable(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Default.CheckCircle, null, tint = androidx.compose.ui.graphics.Color(0xFF4ADE80), modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text("پرداخت موفق!", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black, fontFamily = AppFonts.Yekanbakh)
        if (subscription != null) {
            Spacer(Modifier.height(8.dp))
            // `take(10)` keeps only the first ten characters of `expireDate`; a null plan name or
            // expiry date becomes empty text.
            Text(
                "اشتراک ${subscription.planName ?: ""} تا ${subscription.expireDate?.take(10) ?: ""} فعال است",
                color = androidx.compose.ui.graphics.Color(0xFF4ADE80),
                fontSize = 14.sp,
                fontFamily = AppFonts.Yekanbakh,
            )
        }
        Spacer(Modifier.height(24.dp))
        TvButton("بازگشت به MoodTV", accent, onBack)
    }
}

// ── Failed ────────────────────────────────────────────────────────────────────

@Composable
private fun FailedContent(
    message: String,
    accent: Color,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    // No focus is requested here, so the two buttons receive focus only through the normal focus
    // search.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text("❌", fontSize = 52.sp)
        Spacer(Modifier.height(12.dp))
        Text("پرداخت ناموفق", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh)
        Spacer(Modifier.height(8.dp))
        Text(message, color = Color.White.copy(alpha = 0.55f), fontSize = 13.sp, fontFamily = AppFonts.Yekanbakh, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            TvButton("تلاش مجدد", accent, onRetry)
            TvButton("انصراف", Color.White.copy(alpha = 0.2f), onBack)
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun generateQrBitmap(content: String, size: Int = 512): Bitmap? = runCatching {
    // `QRCodeWriter` returns a size × size `BitMatrix`; `matrix[x, y]` is true for dark modules.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
    // RGB_565 has no alpha and uses two bytes per pixel. With the default size of 512, this fills
    // 262,144 pixels one `setPixel` call at a time, which happens on the composition thread
    // through `remember`.
    Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).apply {
        for (x in 0 until size) for (y in 0 until size) {
            // Any exception from encoding or bitmap creation is caught by `runCatching` and turned
            // into null by `getOrNull`.
            setPixel(x, y, if (matrix[x, y]) Color.Black.toArgb() else Color.White.toArgb())
        }
    }
}.getOrNull()

/**
 * Turns a raw price string into grouped digits after dividing by ten; every price on the plan
 * cards goes through here.
 */
private fun formatPrice(raw: String?): String {
    // Null or blank input returns an empty string, so the caller's currency suffix is still
    // appended.
    if (raw.isNullOrBlank()) return ""
    // Non-integer text such as "12.5" or "free" is returned unchanged, without dividing or
    // grouping.
    val number = raw.toLongOrNull() ?: return raw

    // Integer division truncates, so "12345" becomes 1234 and "9" becomes 0.
    val correctedAmount = number / 10

    // `%,d` uses the default locale's grouping separator; for example, 1234567 formats as
    // "1,234,567" in an English locale.
    return "%,d".format(correctedAmount)
}
