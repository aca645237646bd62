/*
 * Drives the TV app under Robolectric on a 960 by 540 landscape screen to check sign-in by code,
 * favourites, playback behind the subscription wall, plan purchase and the account calls. Each
 * test moves focus with simulated remote keys or clicks by visible text, then waits on view-model
 * state or on-screen text. Those waits matter because the view models answer on the main looper,
 * which runs only when a helper idles it. The helpers build on each other: signIn uses openAuth,
 * type and boxes, and the purchase tests chain buyFocusedPlan with payAndWaitForSuccess. The
 * server's record of the last code sent and the latest order lets the tests play the phone and the
 * payment side.
 */
package com.app.moodtv

import android.os.Looper.getMainLooper
import android.view.KeyEvent.KEYCODE_0
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.ui.model.TvScreen
import java.net.HttpURLConnection
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sign-in, profile, favourites, play, buy, account calls; a TV-sized screen. */
@Config(qualifiers = "w960dp-h540dp-land")
class AccountTest : AppTest() {
    /**
     * A getter, so each read builds a new AuthTokenStore on the application context and savedToken
     * always reads the persisted value.
     */
    private val store get() = AuthTokenStore(ApplicationProvider.getApplicationContext())
    /**
     * Goes through the viewModel getter on every access, so after the scenario is relaunched it
     * follows the new activity's view model.
     */
    private val tv get() = viewModel.tvState.value
    /**
     * Takes the store's current token once; null means signed out.
     */
    private fun savedToken() = runBlocking { store.tokenFlow.first() }
    private fun dump(label: String) = println("SCREEN $label: " + screenTexts())
    /**
     * If the text never appears, this prints what the screen does show and then rethrows, so a
     * failed wait leaves its screen in the log.
     */
    private fun see(text: String) = try { waitFor(text) } catch (e: Throwable) { dump("without \"$text\""); throw e }
    private fun click(text: String) {
        // A substring match means a label inside a longer text also matches; the first clickable
        // match is clicked.
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction())[0].performClick()
        compose.waitForIdle()
    }
    /**
     * All nodes that accept text, in semantics order; boxes and boxTexts rely on the six code
     * boxes being the last of them.
     */
    private fun fields() = compose.onAllNodes(hasSetTextAction())
    private fun type(i: Int, text: String) = fields()[i].performTextInput(text)
    /**
     * Index of the first code box. A new user's code step has the name field plus six boxes, so 7
     * - 6 = 1; a returning user has only the boxes, so 6 - 6 = 0.
     */
    private fun boxes() = fields().fetchSemanticsNodes().size - 6
    /**
     * Reads the last six editable fields, the code boxes, in order, as their current texts.
     */
    private fun boxTexts() = fields().fetchSemanticsNodes().takeLast(6).map { it.config[SemanticsProperties.EditableText].text }

    /** The Robolectric clock only moves when told: view-model timers and polls need this. */
    private fun advance(seconds: Long) {
        // Moves the Robolectric main-looper clock forward and runs whatever falls due, so
        // advance(1) lets a one-second countdown tick once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        compose.waitForIdle()
    }

    /** waitUntil without a fetch never runs the main looper, where the view models resume. */
    private fun until(timeout: Long = 10_000, condition: () -> Boolean) =
        waitUntil(timeout) { compose.waitForIdle(); condition() }

    private fun keys(vararg codes: Int) = codes.forEach { press(it) }
    /**
     * Digit key codes are consecutive from KEYCODE_0, so '3' becomes KEYCODE_0 + 3; this holds
     * only for the characters '0' to '9'.
     */
    private fun digits(text: String) = text.forEach { press(KEYCODE_0 + (it - '0')) }

    /** The soft keyboard opens or closes: the window's IME inset that the screen reads. */
    private fun keyboard(open: Boolean) {
        // Builds an IME inset of 300 px at the bottom when open and 0 when closed, with matching
        // visibility.
        scenario.onActivity {
            val ime = WindowInsetsCompat.Type.ime()
            val insets = WindowInsetsCompat.Builder()
                .setInsets(ime, Insets.of(0, 0, 0, if (open) 300 else 0)).setVisible(ime, open).build()
            // The view that receives the insets is found by position, as the first child of the
            // first child of the content frame; if the activity's view tree changes shape, this
            // lookup or cast fails.
            ViewCompat.dispatchApplyWindowInsets((it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0), insets)
        }
        compose.waitForIdle()
    }

    /** From the moods: the top bar's Auth icon. */
    private fun openAuth() {
        see("انرژی دارم")
        // Focus must start on the mood row: Up reaches the top bar and one Left reaches Auth,
        // while the favourites icon is a second Left.
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_ENTER)
    }

    private fun signIn(mobile: String = "09120000001") {
        openAuth()
        type(0, mobile)
        click("ارسال کد تایید")
        see("کد ارسال شده به")
        // Only a new user sees the name field; it then takes index 0 and pushes the boxes to index
        // 1.
        val isNew = shows("نام و نام")
        if (isNew) type(0, "سارا")
        // Types the code the server recorded into the first box in one go; the first test shows
        // such a paste fills all six boxes.
        type(boxes(), server.lastCodeSentTo(mobile)!!)
        // Only new users need the confirm button; for a returning user the complete code alone
        // signs in.
        if (isNew) click("تایید و ورود")
        // First waits for the login flag, then for the moods, because the screen changes after the
        // state does.
        until { viewModel.isLoggedIn.value }
        see("انرژی دارم")
    }

    /** Opens the n-th mood's movies (0 = energy, 1 = family). */
    private fun openMood(n: Int) {
        see("انرژی دارم")
        // Each Left moves one mood along the row, so n Lefts and then Enter open mood n.
        repeat(n) { press(KEYCODE_DPAD_LEFT) }
        press(KEYCODE_ENTER)
        // The movies load asynchronously, and keys pressed before the strip exists would go
        // nowhere.
        until { tv.randomMovies.isNotEmpty() }
        compose.waitForIdle()
    }

    /** On the plans: OK on the first plan once it has focus, then the order's QR. */
    private fun buyFocusedPlan() {
        see("یک پلن را انتخاب کنید")
        // Moves the Compose clock 200 ms so focus can settle on the first plan before OK is
        // pressed.
        compose.mainClock.advanceTimeBy(200)
        press(KEYCODE_ENTER)
        // A new order's QR page starts its countdown at 15:00.
        see("مهلت پرداخت: 15:00")
    }

    private fun payAndWaitForSuccess() {
        // latestOrderId is the order buyFocusedPlan just created; markOrderPaid returns whether
        // the server accepted it.
        assertTrue(server.markOrderPaid(server.latestOrderId()!!))
        // Each check advances one second of looper time so the view model's payment check can run;
        // the 20-second limit leaves room for many rounds.
        until(20_000) { advance(1); shows("پرداخت موفق!") }
    }

    @Test fun signInByCodeKeepsTheTokenAndSignsOut() {
        openAuth()
        type(0, "0912")
        // Four digits are too short, so Done on the number field shows the format error instead of
        // sending a code.
        fields()[0].performImeAction()
        see("شماره موبایل باید با ۰۹ شروع و ۱۱ رقم باشد")
        // Text input appends, so the field now holds the full eleven-digit number.
        type(0, "0000011")
        click("ارسال کد تایید")
        see("کد ارسال شده به 09120000011")
        keyboard(true)                              // on the name field; Done with the code incomplete
        // Field 0 is the name field here; the next line checks that Done moved focus to the first
        // box instead of submitting.
        fields()[0].performImeAction()
        fields()[boxes()].assertIsFocused()
        keyboard(false)
        val first = server.lastCodeSentTo("09120000011")!!
        // Makes a code that is wrong in every digit: each digit goes up by one and 9 wraps to 0,
        // so 509213 becomes 610324.
        val wrong = first.map { if (it == '9') '0' else it + 1 }.joinToString("")
        type(boxes(), wrong)                       // a pasted code fills all six boxes
        compose.waitForIdle()
        // Each digit must show as its own text, one for each box.
        assertTrue(screenTexts().containsAll(wrong.map { it.toString() }))
        type(0, "سارا")
        click("تایید و ورود")
        see("کد وارد شده نادرست است")
        press(KEYCODE_DPAD_UP)                      // while an error shows, Up clears the boxes
        // Both the error and every typed digit must be gone.
        assertFalse(shows("کد وارد شده نادرست است") || screenTexts().containsAll(wrong.map { it.toString() }))

        // Each check adds 30 seconds of looper time until the resend timer has run out and its
        // button shows.
        until { advance(30); shows("ارسال مجدد کد") }   // resend after the timer
        click("ارسال مجدد کد")
        // Waits until either a new code has been sent or the resend timer has restarted at two
        // minutes.
        until { server.lastCodeSentTo("09120000011") != first || shows("ارسال مجدد تا 02:00") }
        val code = server.lastCodeSentTo("09120000011")!!
        // The last digit plus one, modulo 10 (7 becomes 8 and 9 becomes 0), so the typed code is
        // wrong only in its sixth box.
        val lastWrong = ((code.last() - '0' + 1) % 10).toString()
        type(boxes(), code.dropLast(1) + lastWrong)
        // Index boxes() + 5 is the sixth box; the right digit must replace the wrong one rather
        // than append to it, or sign-in fails.
        type(boxes() + 5, code.takeLast(1))         // typing over a filled box
        compose.waitForIdle()
        dump("code typed")
        click("تایید و ورود")
        until { viewModel.isLoggedIn.value }
        see("انرژی دارم")
        // The token the view model sends must also be the persisted one.
        until { savedToken() == viewModel.tokenProvider() }

        scenario.close()                            // the token survives a restart
        // The base class's stopApp closes whatever scenario holds, so the relaunched activity is
        // the one it closes.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // With a saved token, the new activity signs in by itself.
        until { viewModel.isLoggedIn.value }
        openAuth()
        see("اشتراک فعال ندارید")
        dump("profile after restart")
        assertTrue(shows("سارا") && shows("09120000011"))

        click("خروج از حساب")
        see("از حساب خارج شدید.")
        // Sign-out must clear the persisted token, the view model's token and the profile, and
        // return to the Auth screen.
        until { savedToken() == null }
        assertNull(viewModel.tokenProvider())
        assertEquals(TvScreen.Auth, tv.screen)
        assertNull(tv.profileData)
        assertTrue(shows("ورود / ثبت نام"))
        click("بستن")                               // the message bar covers the card's foot

        // A returning user: greeted by name, change of number, then signed in by the code alone.
        keyboard(true)
        // Remote digit keys go into the number field one at a time.
        digits("09120000011")                       // the 11th digit closes the keyboard
        keyboard(false)
        // Center works as OK on the send button, like Enter elsewhere.
        press(KEYCODE_DPAD_CENTER)                  // on the send button
        see("خوش آمدید")
        keyboard(true)                              // on box 0: each digit moves on to the next box
        digits("123")
        // Each key fills one box and moves on, so three digits leave the last three boxes empty.
        assertEquals(listOf("1", "2", "3", "", "", ""), boxTexts())
        keyboard(false)
        // Changing the number goes back to the number step; sending again keeps the returning-user
        // greeting.
        click("تغییر شماره موبایل")
        see("ارسال کد تایید")
        click("ارسال کد تایید")
        see("خوش آمدید")
        dump("returning user")
        assertFalse(shows("نام و نام"))
        // No confirm click follows: for a returning user the full code alone signs in.
        type(boxes(), server.lastCodeSentTo("09120000011")!!)
        until { viewModel.isLoggedIn.value }
    }

    @Test fun favouritesNeedSignInThenListPlayAndRemove() {
        see("انرژی دارم")
        // Two Lefts from the top bar's start reach favourites, one further than Auth.
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_ENTER)
        see("برای دیدن علاقه‌مندی‌ها اول وارد شوید.")
        keys(KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        until { tv.randomMovies.isNotEmpty() }
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_ENTER)   // the action row's favourite
        see("برای افزودن به علاقه‌مندی‌ها وارد شوید.")
        back(); back()                                 // the message, then the movies

        signIn()
        openMood(0)
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_ENTER)
        see("به علاقه‌مندی‌ها اضافه شد")
        // Favourites a second movie from the strip, so the list reaches two entries.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_ENTER)
        until { viewModel.favorites.value.size == 2 }
        // Titles are kept to find each card by its content description below.
        val titles = viewModel.favorites.value.map { it.title!! }

        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_ENTER)
        see("2 فیلم در لیست علاقه‌مندی‌ها")
        dump("favourites")
        assertEquals(TvScreen.Favorites, tv.screen)
        titles.forEach { compose.onNode(hasContentDescription(it)).assertIsDisplayed() }   // every card in view
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)       // the first card's dialog
        see("حذف از علاقه‌مندی‌ها")
        // Removal must update both the count on screen and the view model's list.
        click("حذف از علاقه‌مندی‌ها")
        see("1 فیلم در لیست علاقه‌مندی‌ها")
        assertEquals(1, viewModel.favorites.value.size)
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        see("پخش فیلم")
        dump("dialog")
        // The remaining card's title is on screen and was one of the two favourited.
        assertTrue(shows(viewModel.favorites.value.single().title!!) && viewModel.favorites.value.single().title in titles)
        click("پخش فیلم")
        // Even from the favourites dialog, playback needs a subscription.
        see("برای تماشا اشتراک فعال لازم است")
    }

    @Test fun playEndsAtTheWallUntilBoughtThenPicksAndPlays() {
        openMood(1)
        press(KEYCODE_ENTER)
        // Signed out, OK on a movie asks the user to sign in before it checks for a subscription.
        see("برای تماشای فیلم ابتدا وارد حساب کاربری شوید.")
        back(); back()                                 // the message, then the movies

        signIn()
        openMood(1)
        press(KEYCODE_ENTER)
        see("برای تماشا اشتراک فعال لازم است")
        click("بستن")
        // Closing the wall clears its flag, so the next OK can open it again.
        assertFalse(tv.showSubscriptionWall)
        press(KEYCODE_ENTER)                          // the wall again; the OK's release clicks nothing
        assertTrue(tv.showSubscriptionWall)
        press(KEYCODE_ENTER)                          // its focused button: buy
        buyFocusedPlan()
        payAndWaitForSuccess()
        // OK on the success page returns to the moods.
        press(KEYCODE_ENTER)
        see("انرژی دارم")

        openMood(1)
        press(KEYCODE_ENTER)
        // With an active subscription, OK opens the quality picker instead of the wall.
        until { tv.showPickerForMovie != null }
        click("بستن")                                 // the picker's close
        assertNull(tv.showPickerForMovie)
        press(KEYCODE_ENTER)
        until { tv.showPickerForMovie != null }
        compose.waitForIdle()
        dump("picker")
        // The picker numbers the downloads in order of quality.
        assertTrue(shows("1. 480p") && shows("2. 720p") && shows("3. 1080p"))
        // A link of only whitespace counts as missing: the player does not start and a message
        // shows instead.
        viewModel.onPickerItemSelected(DownloadItemDto(quality = "720p", link = " "))
        see("لینک پخش یافت نشد.")
        // These keys pick the 720p entry, as the URL check below shows.
        keys(KEYCODE_DPAD_LEFT, KEYCODE_ENTER)
        until { tv.screen == TvScreen.Player }
        dump("player")
        assertTrue(tv.playerVideoUrl.endsWith("-720p.mp4") && shows(tv.playerMovieTitle))
        keys(KEYCODE_ENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT)   // remote keys reach the player
        // selectQuality swaps the playing URL directly; the last download is 1080p.
        viewModel.selectQuality(tv.playerDownloads.last())           // no quality control on screen
        assertTrue(tv.playerVideoUrl.endsWith("-1080p.mp4"))
        press(KEYCODE_BACK)
        // Back from the player returns to the list and clears the URL.
        assertEquals(TvScreen.MoviesList, tv.screen)
        assertEquals("", tv.playerVideoUrl)
        // Polls the JVM's threads until ExoPlayer's playback thread is gone, which shows the
        // player was released rather than left running.
        until { Thread.getAllStackTraces().keys.none { it.name == "ExoPlayer:Playback" } }   // released

        // A second movie, with dubbed and original downloads: the picker groups them.
        back(); back()                                 // the blank link's message, then the movies
        // Up and then OK on the top bar's first item opens search.
        keys(KEYCODE_DPAD_UP, KEYCODE_ENTER)
        type(0, "گلادیاتور")
        until { viewModel.searchResults.value.isNotEmpty() }
        compose.onAllNodes(hasTestTag("search_result"))[0].performClick()
        see("دوبله فارسی")
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        until { tv.screen == TvScreen.Player }
        // The dubbed 720p download of movie 102 is the one that plays.
        assertTrue(tv.playerVideoUrl.endsWith("/102-720p-dub.mp4"))
        press(KEYCODE_BACK)
        // Back returns to the screen the movie was started from, here the search.
        assertEquals(TvScreen.Search, tv.screen)
    }

    @Test fun buyingShowsPlansQrCountdownCancelFailureRetryAndSuccess() {
        signIn()
        openAuth()
        see("اشتراک سه‌ماهه")
        dump("plans")
        assertTrue(shows("15,000 تومان"))             // plan 1, discount_price ""
        assertTrue(shows("42,000 تومان") && shows("36,000 تومان"))   // plan 2 and its discount
        buyFocusedPlan()
        // Kept to check below that the retry created new orders.
        val firstOrder = server.latestOrderId()
        advance(1)
        // One second of looper time takes the countdown down one step.
        see("مهلت پرداخت: 14:59")
        press(KEYCODE_ENTER)                          // OK on the QR page cancels; it never signs out
        see("یک پلن را انتخاب کنید")
        // Cancelling the order returns to the plans and leaves the user signed in.
        assertTrue(viewModel.isLoggedIn.value)

        // The same 200 ms as in buyFocusedPlan, so focus is on the first plan before Right moves
        // it.
        compose.mainClock.advanceTimeBy(200)
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)   // plan 4, the yearly one
        see("مهلت پرداخت: 15:00")
        advance(15 * 60 + 1)                          // the countdown runs out unpaid
        see("پرداخت ناموفق")
        assertTrue(shows("مهلت پرداخت به پایان رسید."))
        // Retrying creates a fresh order, with its countdown back at 15:00.
        click("تلاش مجدد")
        see("مهلت پرداخت: 15:00")
        // The yearly plan's order is at least firstOrder + 1, so the retry's id must be higher
        // still.
        assertTrue(server.latestOrderId()!! > firstOrder!! + 1)
        payAndWaitForSuccess()
        // The yearly plan gives 365 days.
        see("اشتراک فعال — 365 روز مانده")
        dump("paid")
        click("بازگشت به MoodTV")
        see("انرژی دارم")
    }

    @Test fun accountCallsReachTheBackend() {
        see("انرژی دارم")
        viewModel.register("ali", "ali@example.com", "secret1")
        see("ثبت‌نام موفق! اکنون وارد شوید.")
        // The same user name is refused even with a different email.
        viewModel.register("ali", "ali2@example.com", "secret1")
        see("این نام کاربری قبلاً ثبت شده است")
        viewModel.login("ali", "wrong-password")
        see("نام کاربری یا رمز عبور نادرست است")
        // A failed login leaves no login flag and no token.
        assertFalse(viewModel.isLoggedIn.value)
        assertNull(viewModel.tokenProvider())

        viewModel.login("ali", "secret1")
        see("ورود انجام شد.")
        val token = viewModel.tokenProvider()!!
        assertTrue(viewModel.isLoggedIn.value)
        assertEquals(token, savedToken())
        // The server accepts the new token on the profile endpoint.
        assertEquals(200, profileStatus(token))

        viewModel.logout()
        see("از حساب خارج شدید.")
        assertFalse(viewModel.isLoggedIn.value)
        assertNull(viewModel.tokenProvider())
        // After logout the old token gets 401, so the session ends on the server, not only in the
        // app.
        until { savedToken() == null && profileStatus(token) == 401 }   // the session ended
    }

    /**
     * Calls the profile endpoint over a plain HttpURLConnection with the bearer token, outside the
     * app's client; reading responseCode sends the request, and the connection is closed before
     * the code is returned.
     */
    private fun profileStatus(token: String): Int =
        (URI(server.apiBaseUrl + "profile").toURL().openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer $token")
            responseCode.also { disconnect() }
        }
}
