/*
 * Checks that messages, overlays and back work on a TV-sized screen, and that a crash on a
 * background thread is shown and can be closed. The test signs in through the view model and then
 * uses the API and the server directly to create and pay an order, so playback reaches the picker
 * without the purchase screens. Back is checked in order: message first, then picker, then list,
 * then the app itself. await idles the main looper on each check, because the view models answer
 * there.
 */
package com.app.moodtv

import android.os.Looper
import android.view.KeyEvent.KEYCODE_DPAD_CENTER as OK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN as DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT as LEFT
import android.view.KeyEvent.KEYCODE_DPAD_UP as UP
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.remote.model.CreateOrderRequest
import com.app.moodtv.ui.model.TvScreen
import com.app.moodtv.ui.viewmodel.isActive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w960dp-h540dp-land")
class NavigationTest : AppTest() {
    /** Waits for the view models' work: their answers come back on the main looper. */
    private fun await(condition: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test fun messagesShowAndCloseAndBackClosesOverlaysPopsAndLeaves() {
        waitFor("انرژی دارم")
        val vm = viewModel
        val state = { vm.tvState.value }
        // Two Lefts from the top bar's start reach favourites, which needs sign-in.
        press(UP); press(LEFT); press(LEFT); press(OK) // top bar: favourites, signed out
        waitFor("برای دیدن علاقه‌مندی‌ها اول وارد شوید.")
        back() // closes the message; the moods stay
        assertFalse(shows("اول وارد شوید"))
        // Back closed only the message; the activity is still running.
        scenario.onActivity { assertFalse(it.isFinishing) }
        vm.register("browse", "browse@example.com", "secret1")
        waitFor("ثبت‌نام موفق! اکنون وارد شوید.")
        vm.login("browse", "secret1")
        waitFor("ورود انجام شد.")
        press(DOWN); press(OK) // a mood
        await { state().randomMovies.isNotEmpty() }
        compose.waitForIdle()
        press(UP); press(LEFT); press(OK) // action row: favourite
        waitFor("به علاقه‌مندی‌ها اضافه شد.")
        back()
        assertFalse(shows("به علاقه‌مندی‌ها اضافه شد."))
        assertEquals(TvScreen.MoviesList, state().screen)
        press(DOWN) // back to the strip
        press(OK) // play: no subscription
        waitFor("برای تماشا اشتراک فعال لازم است")
        // With the wall over the list, back has something to close.
        assertTrue(vm.canGoBack.value)
        back()
        assertFalse(shows("برای تماشا اشتراک فعال لازم است"))
        assertEquals(TvScreen.MoviesList, state().screen)
        // Creates plan 1's order with the view model's token, skipping the purchase screens; the
        // server then marks it paid and the profile is reloaded.
        runBlocking { ApiConfig.createApi { vm.tokenProvider() }.createOrder(CreateOrderRequest(1)) }
        server.markOrderPaid(server.latestOrderId()!!)
        vm.loadProfile()
        // Waits until the reloaded profile's subscription counts as active, after which OK opens
        // the picker instead of the wall.
        await { state().profileData?.subscription.isActive() }
        press(OK) // play: the picker of its downloads
        await { state().showPickerForMovie != null }
        compose.waitForIdle()
        back()
        assertNull(state().showPickerForMovie)
        // Back closes the picker but stays on the list.
        assertEquals(TvScreen.MoviesList, state().screen)
        back()
        waitFor("بزن بریم")
        // On the moods there is nothing left to go back to.
        assertFalse(vm.canGoBack.value)
        back() // at the root: the app ends
        // A further back at the root finishes the activity.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun fatalErrorOfABackgroundThreadShowsUntilClosed() {
        waitFor("انرژی دارم")
        // The uncaught exception is thrown on another thread; join waits until it has been thrown
        // before the screen is checked.
        Thread { error("boom") }.apply { start(); join() }
        waitFor("IllegalStateException: boom")
        compose.onNode(hasText("إغلاق")).performClick()
        compose.waitForIdle()
        // Closing clears the stored fatal message, and its text leaves the screen.
        assertNull(GlobalDebugState.fatalMessage)
        assertFalse(shows("boom"))
    }
}
