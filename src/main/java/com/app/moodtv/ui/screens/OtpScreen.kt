/*
 * Runs a two-step phone sign-in: a mobile-number step and a code step, switched by OtpViewModel's
 * step value with a horizontal slide. OtpScreen collects the view model's state and passes it
 * down. The steps keep no form data of their own and report every edit or action back through
 * view-model calls such as onMobileChange, sendOtp, onOtpDigitChange and verifyOtp. When the state
 * carries a received token, OtpScreen hands it to onSuccess once and asks the view model to clear
 * it. OtpBoxRow handles per-box code entry with explicit focus moves for touch, keyboard and
 * D-pad, and OtpSingleField is the shared one-line input. Most decoration hides while isImeVisible
 * reports the keyboard open.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.isDigitsOnly
import kotlinx.coroutines.flow.first

import com.app.moodtv.ui.theme.AppFonts
import com.app.moodtv.ui.viewmodel.OtpStep
import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.OtpViewModel

// ══════════════════════════════════════════════════════════════════
// OtpScreen.kt   –   OTP Screen
// ══════════════════════════════════════════════════════════════════

// ── Colors ───────────────────────────────────────────────────────
private val OtpBg          = Color(0xFF12151E)
private val OtpCard        = Color(0xFF1A1D27)
/**
 * These four are internal rather than private, so other files in the module can use them; the rest
 * stay private to this file. OtpBorderFocus holds the same value as OtpOrange, so a focused border
 * matches the buttons.
 */
internal val OtpOrange      = Color(0xFFF5A623)
private val OtpInputBg     = Color(0xFF252836)
private val OtpBorder      = Color(0xFF373B4D)
private val OtpBorderFocus = Color(0xFFF5A623)
internal val OtpTextPrim    = Color(0xFFEBEBEB)
internal val OtpTextMuted   = Color(0xFF8A8EA8)
internal val OtpError       = Color(0xFFE05C5C)
private val OtpGreen       = Color(0xFF4CAF82)

// ── IME visibility helper ────────────────────────────────────────
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun isImeVisible(): Boolean {
    // WindowInsets.ime gives the space the on-screen keyboard takes at the bottom of the window,
    // and any bottom inset above 0 pixels counts as the keyboard being shown. The inset is read
    // during composition, so callers recompose when the keyboard opens or closes. That
    // recomposition is what drives the many !imeOpen visibility blocks below.
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    return ime.getBottom(density) > 0
}

// ══════════════════════════════════════════════════════════════════
// OtpScreen   –   Main Screen
// ══════════════════════════════════════════════════════════════════
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OtpScreen(
    viewModel: OtpViewModel,
    onSuccess: (String) -> Unit,
    onBack: (() -> Unit)? = null,
) {
    // collectAsState turns the view model's state flow into Compose state. Each new OtpUiState
    // recomposes this screen and whichever step reads it.
    val state by viewModel.state.collectAsState()
    // Guard: عبور Token فقط یک‌بار حتی اگر recomposition‌های زیاد رخ دهد
    val tokenConsumed = remember { mutableStateOf(false) }

    // در هر ورود به صفحه، فلگ consume و وضعیت ViewModel ریست می‌شوند.
    LaunchedEffect(Unit) {
        // Runs once each time OtpScreen enters composition, not on recomposition. Because
        // tokenConsumed uses remember and not saved state, it also starts false after the screen
        // is recreated; this line makes the reset explicit on every entry.
        tokenConsumed.value = false
        viewModel.resetAfterLogout()
    }

    // مصرف یک‌باره‌ی Token
    LaunchedEffect(state.receivedToken) {
        val token = state.receivedToken
        // A null or blank token does nothing. Once the flag is set, it stays set for the rest of
        // this composition. Any later token, even a different one, is not passed to onSuccess
        // until the screen is entered again and the effect above clears the flag.
        if (!token.isNullOrBlank() && !tokenConsumed.value) {
            // The flag is set before onSuccess runs. If onSuccess, or the state change it causes,
            // recomposes this screen and relaunches the effect, the check above already fails.
            // Clearing the token last changes the effect key and relaunches the effect once more,
            // which the flag then stops.
            tokenConsumed.value = true
            onSuccess(token)
            viewModel.clearReceivedToken()
        }
    }
    Surface(modifier = Modifier.fillMaxSize(), color = OtpBg) {
        // imePadding shrinks this box by the keyboard's height, so the centred card moves up and
        // stays above the keyboard instead of being covered by it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(),
            contentAlignment = Alignment.Center,
        ) {
            // The card has a fixed 420dp width. With 36dp of horizontal padding on each side, the
            // steps get a 348dp-wide content area.
            Box(
                modifier = Modifier
                    .width(420.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(OtpCard)
                    .padding(horizontal = 36.dp, vertical = 40.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The slide direction depends on the target step. Going back to MOBILE, the
                // incoming step starts one full content width to the left (-it) and the outgoing
                // step leaves to the right; any other target mirrors this. For the 348dp content
                // area that is a 348dp offset, applied in pixels at the current density.
                AnimatedContent(
                    targetState = state.step,
                    transitionSpec = {
                        if (targetState == OtpStep.MOBILE) {
                            slideInHorizontally { -it } + fadeIn() togetherWith
                                slideOutHorizontally { it } + fadeOut()
                        } else {
                            slideInHorizontally { it } + fadeIn() togetherWith
                                slideOutHorizontally { -it } + fadeOut()
                        }
                    },
                    label = "otp_step",
                ) { step ->
                    when (step) {
                        // MobileStep gets only the fields it shows, while VerifyStep gets the
                        // whole OtpUiState. Both also receive isLoading and error as separate
                        // arguments, although these come from the same state.
                        OtpStep.MOBILE -> MobileStep(
                            mobile    = state.mobile,
                            isLoading = state.isLoading,
                            error     = state.errorMessage,
                            viewModel = viewModel,
                            onBack    = onBack,
                        )

                        OtpStep.VERIFY -> VerifyStep(
                            state     = state,
                            isLoading = state.isLoading,
                            error     = state.errorMessage,
                            viewModel = viewModel,
                        )
                    }
                }
            }
        }
    }
}

// ── مرحله شماره موبایل ───────────────────────────────────────────
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun MobileStep(
    mobile     : String,
    isLoading  : Boolean,
    error      : String?,
    viewModel  : OtpViewModel,
    onBack     : (() -> Unit)? = null,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager       = LocalFocusManager.current
    val phoneFocusRequester= remember { FocusRequester() }
    val sendBtnRequester   = remember { FocusRequester() }
    val imeOpen            = isImeVisible()
    // The effect below is keyed on mobile alone, so its coroutine would otherwise keep the imeOpen
    // value from the composition that launched it. rememberUpdatedState gives it a State that is
    // refreshed on each recomposition. Reading that State inside snapshotFlow lets the effect see
    // the keyboard close.
    val imeOpenState       = rememberUpdatedState(imeOpen)

    // با باز شدن این مرحله، فوکوس مستقیم روی فیلد شماره کاربر می‌افتد.
    LaunchedEffect(Unit) {
        phoneFocusRequester.requestFocus()
    }

    // پس از رسیدن به ۱۱ رقم، کیبورد بسته + فوکوس روی دکمه ارسال کد
    LaunchedEffect(mobile) {
        // 11 matches the length of the "09XXXXXXXXX" placeholder and the send button's enabled
        // check. The effect reruns on every change of mobile but acts only at exactly 11. Focus is
        // cleared before the send button requests it, so the phone field lets go first, and the
        // request waits for the keyboard to close, since the button is composed only then.
        if (mobile.length == 11) {
            keyboardController?.hide()
            focusManager.clearFocus(force = true)
            // first suspends until the keyboard is reported closed, and returns at once if it
            // already is. Typing another character changes mobile, which cancels this wait and
            // starts the effect again, so no stale focus request is made.
            snapshotFlow { imeOpenState.value }.first { !it }
            sendBtnRequester.requestFocus()
        }
    }

    // The column holds, in order, the header, the phone field, the error and the send block. Only
    // the phone field stays while the keyboard is open, so with the keyboard up, IME Done in the
    // field is the way to send; it sends only when not already loading.
    Column(
        modifier            = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Header (hides when keyboard open) ──
        AnimatedVisibility(
            visible = !imeOpen,
            enter   = expandVertically() + fadeIn(),
            exit    = shrinkVertically() + fadeOut(),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("📱", fontSize = 40.sp)
                Spacer(Modifier.height(16.dp))
                Text("ورود / ثبت نام",
                    color      = OtpTextPrim,
                    fontSize   = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(8.dp))
                Text("شماره موبایل خود را وارد کنید",
                    color      = OtpTextMuted,
                    fontSize   = 13.sp,
                    textAlign  = TextAlign.Center,
                    fontFamily = AppFonts.Yekanbakh,
                )
                // The bottom spacer sits inside the animated block, so the 28dp gap collapses
                // together with the header.
                Spacer(Modifier.height(28.dp))
            }
        }

        // ── Mobile field ──
        OtpSingleField(
            value          = mobile,
            onValueChange  = viewModel::onMobileChange,
            placeholder    = "09XXXXXXXXX",
            keyboardType   = KeyboardType.Phone,
            imeAction      = ImeAction.Done,
            focusRequester = phoneFocusRequester,
            onDone         = { if (!isLoading) viewModel.sendOtp() },
        )

        // ── Error (hidden when keyboard open) ──
        AnimatedVisibility(visible = error != null && !imeOpen) {
            Column(horizontalAlignment = Alignment.Start) {
                Spacer(Modifier.height(12.dp))
                // AnimatedVisibility keeps this text composed while it fades out, and error may
                // already be null by then. The ?: "" fallback lets the text render empty during
                // that exit.
                Text(text       = error ?: "",
                    modifier   = Modifier.fillMaxWidth()
                        .background(OtpError.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                        .padding(10.dp),
                    color      = OtpError,
                    fontSize   = 13.sp,
                    fontFamily = AppFonts.Yekanbakh,
                )
            }
        }

        // This block is hidden together with the keyboard, so neither the send button nor the back
        // link can be reached by D-pad while typing.
        AnimatedVisibility(
            visible = !imeOpen,
            enter   = expandVertically() + fadeIn(),
            exit    = shrinkVertically() + fadeOut(),
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                Spacer(Modifier.height(20.dp))
                // Enabled only when nothing is loading and mobile holds exactly 11 characters. A
                // 10-character entry leaves it disabled; the 11th character both enables it and
                // triggers the focus move above.
                Button(
                    onClick  = { viewModel.sendOtp() },
                    modifier = Modifier
                        .focusRequester(sendBtnRequester)
                        .fillMaxWidth().height(50.dp),
                    enabled  = !isLoading && mobile.length == 11,
                    shape    = RoundedCornerShape(12.dp),
                    colors   = ButtonDefaults.buttonColors(
                        containerColor         = OtpOrange,
                        disabledContainerColor = OtpOrange.copy(alpha = 0.35f),
                    ),
                ) {
                    // While a request runs, a 20dp spinner replaces the label and the button is
                    // disabled, so a second tap cannot send again.
                    if (isLoading) CircularProgressIndicator(
                        modifier    = Modifier.size(20.dp),
                        color       = Color.White,
                        strokeWidth = 2.dp,
                    )
                    else Text("ارسال کد تایید",
                        fontSize   = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AppFonts.Yekanbakh,
                    )
                }

                // The back link appears only when the caller supplied onBack, and, like the send
                // button, only while the keyboard is closed.
                if (onBack != null) {
                    Spacer(Modifier.height(10.dp))
                    TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                        Text("بازگشت",
                            color      = OtpTextMuted,
                            fontSize   = 13.sp,
                            fontFamily = AppFonts.Yekanbakh,
                        )
                    }
                }
            }
        }
    }
}

// ── مرحله کد تایید + نام ─────────────────────────────────────────
@Composable
internal fun VerifyStep(
    state     : OtpUiState,
    isLoading : Boolean,
    error     : String?,
    viewModel : OtpViewModel,
) {
    val nameFocusRequester = remember { FocusRequester() }
    val firstBoxFR         = remember { FocusRequester() }
    // Uses the same keyboard check as MobileStep, recomputed on every recomposition of this step.
    val imeOpen            = isImeVisible()

    // پس از ارسال کد موفق فقط یک‌بار فوکوس را تنظیم می‌کنیم:
    // - کاربر جدید: فوکوس روی فیلد نام
    // - کاربر قدیمی: فوکوس روی اولین باکس کد تأیید
    LaunchedEffect(Unit) {
        // state here is the value from VerifyStep's first composition, so the choice is made once
        // per entry into the VERIFY step. A later change of isNewUser moves no focus.
        if (state.isNewUser)
            nameFocusRequester.requestFocus()
        else
            firstBoxFR.requestFocus()
    }

    // The OTP boxes take DirectionUp themselves, so this Column sees it first (preview). Only
    // while an error shows does it clear the digits and send focus to box 0; otherwise it returns
    // false and Up keeps its default handling.
    Column(
        modifier            = Modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    event.key  == Key.DirectionUp &&
                    error != null
                ) {
                    viewModel.clearOtpDigits()
                    firstBoxFR.requestFocus()
                    true
                } else false
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Header (hides when keyboard open) ──
        AnimatedVisibility(
            visible = !imeOpen,
            enter   = expandVertically() + fadeIn(),
            exit    = shrinkVertically() + fadeOut(),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🔐", fontSize = 40.sp)
                Spacer(Modifier.height(16.dp))
                Text("کد تایید",
                    color      = OtpTextPrim,
                    fontSize   = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(8.dp))
                // The number is read straight from state.mobile, so it shows what was entered in
                // the mobile step. A mistyped number can be seen here before using the
                // change-number link below.
                Text("کد ارسال شده به ${state.mobile} را وارد کنید",
                    color      = OtpTextMuted,
                    fontSize   = 13.sp,
                    textAlign  = TextAlign.Center,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(24.dp))
            }
        }

        // ── Name field (new users only) ──
        AnimatedVisibility(
            visible = state.isNewUser,
            enter   = expandVertically() + fadeIn(),
            exit    = shrinkVertically() + fadeOut(),
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                // Pressing Down in the name field jumps to box 0 of the code. IME Done verifies
                // only when every code box holds something; otherwise it sends focus to box 0 so
                // the code can be finished first.
                OtpSingleField(
                    value          = state.name,
                    onValueChange  = { viewModel.onNameChange(it) },
                    placeholder    = "نام و نام‌خانوادگی",
                    keyboardType   = KeyboardType.Text,
                    imeAction      = ImeAction.Done,
                    focusRequester = nameFocusRequester,
                    onDown         = {
                        firstBoxFR.requestFocus()
                    },
                    onDone         = {
                        if (state.otpDigits.all { it.isNotEmpty() }) viewModel.verifyOtp()
                        else firstBoxFR.requestFocus()
                    },
                )
                Spacer(Modifier.height(16.dp))
            }
        }

        // ── Existing user greeting ──
        AnimatedVisibility(
            visible = !state.isNewUser && state.existingUserName.isNotBlank(),
            enter   = fadeIn(),
            exit    = fadeOut(),
        ) {
            // The greeting is for returning users only and needs a name with at least one
            // non-whitespace character; a name made only of spaces hides it.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("خوش آمدید",
                    color      = OtpTextMuted,
                    fontSize   = 13.sp,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(4.dp))
                Text(state.existingUserName,
                    color      = OtpGreen,
                    fontSize   = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(16.dp))
            }
        }

        // ── OTP Digits (shown with the keyboard too, as they are typed into) ──
        // For a new user, a completed code moves focus to the name field instead of verifying,
        // because submit also needs a non-blank name.
        OtpBoxRow(
            digits             = state.otpDigits,
            onDigitChange      = { i, v -> viewModel.onOtpDigitChange(i, v) },
            box0FocusRequester = firstBoxFR,
            onComplete         = {
                if (state.isNewUser) nameFocusRequester.requestFocus()
                else viewModel.verifyOtp()
            },
        )

        // ── Everything below hidden when keyboard open ──
        AnimatedVisibility(
            visible = !imeOpen,
            enter   = expandVertically() + fadeIn(),
            exit    = shrinkVertically() + fadeOut(),
        ) {
            // The resend line, error, submit button and change-number link all sit in this block,
            // so none of them is shown or reachable while the keyboard is open.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(16.dp))

                // ── Timer / Resend ──
                if (state.canResend) {
                    // Resending calls the same sendOtp as the first send. Whenever canResend is
                    // false, the countdown text is shown in place of this button.
                    TextButton(
                        onClick = { viewModel.sendOtp() },
                    ) {
                        Text("ارسال مجدد کد",
                            color      = OtpOrange,
                            fontSize   = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = AppFonts.Yekanbakh,
                        )
                    }
                } else {
                    // Splits the remaining seconds for display: 125 gives mins 2 and secs 5, shown
                    // as 02:05 through the %02d zero padding. format uses the default locale, so
                    // the digits are written the way that locale writes them.
                    val mins = state.timerSeconds / 60
                    val secs = state.timerSeconds % 60
                    Text(
                        text       = "ارسال مجدد تا %02d:%02d".format(mins, secs),
                        color      = OtpTextMuted,
                        fontSize   = 13.sp,
                        fontFamily = AppFonts.Yekanbakh,
                    )
                }

                // ── Error ──
                AnimatedVisibility(visible = error != null) {
                    // Because this sits inside the keyboard-hidden block, an error is seen only
                    // with the keyboard closed. The Up-key handler on the outer column still acts
                    // on error != null whether or not the error is visible. The ?: "" fallback
                    // keeps the text non-null while the box fades out.
                    Column(horizontalAlignment = Alignment.Start) {
                        Spacer(Modifier.height(12.dp))
                        Text(text       = error ?: "",
                            modifier   = Modifier.fillMaxWidth()
                                .background(OtpError.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                                .padding(10.dp),
                            color      = OtpError,
                            fontSize   = 13.sp,
                            fontFamily = AppFonts.Yekanbakh,
                        )
                    }
                }

                // The submit button below moves focus to box 0 before calling verifyOtp. It is
                // enabled only when nothing is loading, every entry of otpDigits is non-empty and,
                // for new users, the name is not blank. For example, a new user with every digit
                // filled but a name made of spaces still sees it disabled.
                Spacer(Modifier.height(20.dp))

                // ── Submit button ──
                Button(
                    onClick  = {
                        firstBoxFR.requestFocus()
                        viewModel.verifyOtp()
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled  = !isLoading
                            && state.otpDigits.all { it.isNotEmpty() }
                            && (!state.isNewUser || state.name.isNotBlank()),
                    shape    = RoundedCornerShape(12.dp),
                    colors   = ButtonDefaults.buttonColors(
                        containerColor         = OtpOrange,
                        disabledContainerColor = OtpOrange.copy(alpha = 0.35f),
                    ),
                ) {
                    // Same loading swap as the send button in MobileStep: a spinner takes the
                    // label's place while the request runs.
                    if (isLoading) CircularProgressIndicator(
                        modifier    = Modifier.size(20.dp),
                        color       = Color.White,
                        strokeWidth = 2.dp,
                    )
                    else Text(
                        "تایید و ورود",
                        fontSize   = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AppFonts.Yekanbakh,
                    )
                }

                Spacer(Modifier.height(12.dp))
                // Whenever the step returns to MOBILE, OtpScreen's transition slides the mobile
                // step in from the left.
                TextButton(
                    onClick  = { viewModel.goBackToMobile() },
                ) {
                    Text("تغییر شماره موبایل",
                        color      = OtpTextMuted,
                        fontSize   = 12.sp,
                        fontFamily = AppFonts.Yekanbakh,
                    )
                }
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════
// OtpBoxRow
// ما فوکوس رو به صورت Explicit منتقل می‌کنیم
// ══════════════════════════════════════════════════════════════════
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OtpBoxRow(
    digits             : List<String>,
    onDigitChange      : (Int, String) -> Unit,
    box0FocusRequester : FocusRequester = remember { FocusRequester() },
    onComplete         : () -> Unit,
) {
    // یک FocusRequester برای هر باکس بعد از اولی - ایجاد کن
    val internalFR = remember { List(5) { FocusRequester() } }
    // Used only after the last digit or a paste, to move focus one step left from box 0, and on
    // IME Done, to clear focus.
    val focusManager = LocalFocusManager.current

    // FocusRequester باکس i: باکس اول از بیرون، بقیه از internalFR
    fun fr(i: Int): FocusRequester = if (i != 0) internalFR[i - 1] else box0FocusRequester

    // LTR - اعداد از چپ به راست
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Forcing LTR keeps box 0 leftmost even in a right-to-left layout. FocusDirection.Left
        // from box 0 then points away from the other boxes, and the Left and Right keys match
        // index order.
        Row(
            modifier            = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment   = Alignment.CenterVertically,
        ) {
            // One box is drawn per entry of digits, and box i is focused through fr(i). Box 0 uses
            // the requester passed in, so VerifyStep can focus it from outside; boxes 1 to 5 use
            // internalFR[0] to internalFR[4]. This makes internalFR[index] the box after index. fr
            // covers indices 0 to 5 only, so digits must hold at most six entries.
            digits.forEachIndexed { index, digit ->
                var isFocused by remember { mutableStateOf(false) }

                // isFocused is kept per position and switches the border to 2dp in the focus
                // colour.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(OtpInputBg)
                        .border(
                            width = if (isFocused) 2.dp else 1.dp,
                            color = if (isFocused) OtpBorderFocus else OtpBorder,
                            shape = RoundedCornerShape(10.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Each box is a single-line field whose value comes straight from digits, so
                    // it shows only what onDigitChange stored. It uses the number-password keypad.
                    // IME Done on box 5 clears focus and calls onComplete; Next on the other boxes
                    // focuses the following box.
                    BasicTextField(
                        value         = digit,
                        onValueChange = { input ->
                            // Typing over a filled box gives the old digit plus the new one: keep
                            // only the new one, so it is not taken for a paste.
                            val v = if (digit.isNotEmpty() && input.length == 2) input.replaceFirst(digit, "") else input
                            when {
                                // After the trim, an old "3" plus a typed "7" arrives as "37" or
                                // "73", and both become "7". Anything still longer than one
                                // character is handled as a paste.
                                v.length > 1 -> {
                                    // Paste: 6 رقم اول را در باکس‌ها پخش کن
                                    val pasted = v.filter { it.isDigit() }.take(6)
                                    // Pasted digits are written from box 0 onward, whichever box
                                    // received the paste: "12-34 56" filters to "123456" and fills
                                    // boxes 0 to 5. Focus then goes to box 0 and one step further
                                    // left, and onComplete runs.
                                    pasted.forEachIndexed { i, c -> onDigitChange(i, c.toString()) }
                                    box0FocusRequester.requestFocus()
                                    focusManager.moveFocus(FocusDirection.Left)
                                    onComplete()
                                }
                                // A single digit is stored in this box and focus moves on.
                                // internalFR[index] is box index+1, so typing in box 2 focuses box
                                // 3; after box 5, the same exit as a paste follows. A single
                                // non-digit matches no branch and is dropped, and because value
                                // comes from digits the box keeps its old content. An empty value
                                // clears only this box, with no focus move.
                                v.length == 1 && v.isDigitsOnly() -> {
                                    // حرکت خودکار به باکس بعدی یا Complete
                                    onDigitChange(index, v)
                                    if (index < 5) {
                                        val targetRequester = internalFR[index]
                                        targetRequester.requestFocus()
                                    } else {
                                        box0FocusRequester.requestFocus()
                                        focusManager.moveFocus(FocusDirection.Left)
                                        onComplete()
                                    }
                                }
                                // پاک کردن
                                v.isEmpty() -> onDigitChange(index, "")
                                // کاراکتر نامعتبر - نادیده بگیر
                            }
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .focusRequester(fr(index))
                            .onFocusChanged { isFocused = it.isFocused }
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown) {
                                    // Only key-down events are handled; key-ups return false.
                                    when {
                                        // Right from boxes 0 to 4 and Left from boxes 1 to 5 move
                                        // one box. At either end the key is not matched here and
                                        // returns false, leaving it to the default focus search.
                                        event.key == Key.DirectionRight && index < 5 -> {
                                            internalFR[index].requestFocus()
                                            true
                                        }
                                        event.key == Key.DirectionLeft && index > 0 -> {
                                            fr(index - 1).requestFocus()
                                            true
                                        }
                                        // The D-pad centre key is consumed on every box, so it has
                                        // no effect here.
                                        event.key == Key.DirectionCenter -> true
                                        // Backspace on an empty box steps back to the previous box
                                        // without clearing it. On a filled box the key returns
                                        // false and is left to the text field.
                                        event.key == Key.Backspace && digit.isEmpty() && index > 0 -> {
                                            // Backspace → برگرد به باکس قبلی
                                            fr(index - 1).requestFocus()
                                            true
                                        }
                                        else -> false
                                    }
                                } else false
                            },
                        textStyle = TextStyle(
                            color      = OtpTextPrim,
                            fontSize   = 22.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = AppFonts.Yekanbakh,
                            textAlign  = TextAlign.Center,
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                            imeAction    = if (index == 5) ImeAction.Done else ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                onComplete()
                            },
                            onNext = {
                                val targetRequester = if (index < 5) internalFR[index] else box0FocusRequester
                                targetRequester.requestFocus()
                            },
                        ),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.Center) {
                                // No placeholder is drawn, so an empty box shows only its
                                // background and border.
                                innerTextField()
                            }
                        },
                    )
                }
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════
// OtpSingleField   –   فیلد تکی
// ══════════════════════════════════════════════════════════════════
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OtpSingleField(
    value          : String,
    onValueChange  : (String) -> Unit,
    placeholder    : String,
    keyboardType   : KeyboardType = KeyboardType.Text,
    imeAction      : ImeAction    = ImeAction.Next,
    // اگر ارائه شود، امکان درخواست فوکوس از بیرون وجود دارد.
    focusRequester : FocusRequester? = null,
    onDone         : (() -> Unit)? = null,
    onDown         : (() -> Unit)? = null,
) {
    // Focus is tracked only to pick the border width and colour below.
    var isFocused by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OtpInputBg)
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = if (isFocused) OtpBorderFocus else OtpBorder,
                shape = RoundedCornerShape(12.dp),
            ),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The field shows value and passes each edit to onValueChange without filtering. The
        // focusRequester modifier is added only when one is given; a field without one can still
        // take focus by touch or D-pad. IME Next does nothing here, and IME Done calls onDone when
        // one is given.
        BasicTextField(
            value         = value,
            onValueChange = onValueChange,
            modifier      = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .then(
                    if (focusRequester != null)
                        Modifier.focusRequester(focusRequester)
                    else Modifier
                )
                .onFocusChanged { isFocused = it.isFocused }
                .onKeyEvent { event ->
                    // فقط فشردن جهت پایین را مدیریت می‌کنیم.
                    if (onDown != null && event.type == KeyEventType.KeyDown &&
                        event.key == Key.DirectionDown
                    ) {
                        // Down is consumed only when onDown was given. For any other key, or when
                        // onDown is absent, false lets the default handling run.
                        onDown()
                        true
                    } else {
                        false
                    }
                },
            textStyle = TextStyle(
                color      = OtpTextPrim,
                fontSize   = 15.sp,
                fontFamily = AppFonts.Yekanbakh,
                textAlign  = TextAlign.End,
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction    = imeAction,
            ),
            keyboardActions = KeyboardActions(
                onDone = { onDone?.invoke() },
                onNext = { },
            ),
            singleLine    = true,
            decorationBox = { innerTextField ->
                Box(
                    modifier         = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // The placeholder is drawn only for an empty value, and before innerTextField,
                    // so the cursor and the typed text sit on top of it in the same end-aligned
                    // box.
                    if (value.isEmpty()) {
                        Text(placeholder,
                            color     = OtpTextMuted,
                            fontSize  = 14.sp,
                            textAlign = TextAlign.End,
                            fontFamily = AppFonts.Yekanbakh,
                        )
                    }
                    innerTextField()
                }
            },
        )
    }
}
