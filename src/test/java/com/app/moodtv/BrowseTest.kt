/*
 * Checks browsing without signing in: the mood row built from the backend's categories, a mood's
 * movie strip with delayed detail fetches and a cache, the built-in TMDB mood, live search and the
 * offline retry. The view models' debounces and answers run on the Robolectric main looper, so
 * await idles it while waiting and pass moves its clock by a set number of milliseconds. Each
 * timing assertion straddles a delay, checking just before and just after it. OfflineTest starts
 * with no server and starts its own backend in the middle of the test.
 */
package com.app.moodtv

import android.os.Looper
import android.view.KeyEvent.KEYCODE_DPAD_CENTER as OK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN as DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT as LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT as RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP as UP
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.app.moodtv.data.remote.model.MovieCategoryDto
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.viewmodel.MovieListViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Waits for the view models' work: their answers come back on the main looper. */
private fun AppTest.await(condition: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** Lets [ms] of the app's time pass: the view models' delays (debounces) run on the main looper's clock. */
private fun AppTest.pass(ms: Long) {
    // idleFor runs the tasks that fall due within ms, which is what lets a debounced delay finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    compose.waitForIdle()
}

class BrowseTest : AppTest() {
    /**
     * Read on every access, so each assertion sees the latest state.
     */
    private val state get() = viewModel.tvState.value

    private fun focusedDescription(): String {
        await { state.focusedMovieDetails != null }
        // Waits for the details and then for their description on screen, and returns that
        // description.
        return state.focusedMovieDetails!!.description!!.also(::waitFor)
    }

    @Test fun oneMoodPerCategoryInItsColour() {
        waitFor("انرژی دارم")
        println("FIRST SCREEN: " + screenTexts())
        // After the first read, each step presses Left and takes the first text on screen, the
        // focused mood's title; six reads over five moods show the wrap.
        val titles = (0..5).map { if (it > 0) press(LEFT); screenTexts().first() }
        // Category 16 has no movies and gets no mood; LEFT wraps round to the first.
        assertEquals(listOf("انرژی دارم", "خانوادگی", "آرامش", "تفکر", "تنهایی", "انرژی دارم"), titles)
        assertEquals(Color(0xFFE85D04), state.availableMoods.first().palette.accent)
    }

    @Test fun browseAMoodsMoviesWithTheFocusedMoviesDetails() {
        waitFor("انرژی دارم")
        press(OK)
        // The first mood's strip holds 10 movies.
        await { state.randomMovies.size == 10 }
        compose.waitForIdle()
        pass(200)
        // At 200 ms nothing has been fetched; the 150 ms below takes the movie past 300 ms.
        assertNull(state.focusedMovieDetails) // fetched only after 300 ms on one movie
        pass(150)
        val first = focusedDescription()
        press(LEFT)
        assertTrue(shows(state.randomMovies[1].title!!))
        assertFalse(shows(first)) // the next movie's panel never shows the previous movie's details
        pass(350)
        val second = focusedDescription()
        // The details now belong to the second movie.
        assertEquals(state.randomMovies[1].id, state.focusedMovieDetails!!.id)
        press(RIGHT)
        assertTrue(shows(first) && !shows(second)) // from the cache, at once
        val shown = state.randomMovies
        press(UP); press(LEFT); press(LEFT); press(OK) // action row: random movies
        // The action row's random button loads a different list.
        assertNotEquals(shown, state.randomMovies)
        back()
        waitFor("بزن بریم")
        press(LEFT); press(OK)
        // The second mood has only three movies.
        await { state.randomMovies.size == 3 }
        compose.waitForIdle()
        pass(350)
        focusedDescription()
        assertTrue(shows("خانوادگی") && shows("کارگردان:"))
    }

    @Test fun emptyCategoryShowsItsMessage() {
        waitFor("انرژی دارم")
        // The moods leave out categories without movies, so the empty one is opened directly.
        viewModel.selectMood(Mood.fromCategory(MovieCategoryDto(id = 16, name = "دل‌گرفته", slug = "sad")))
        waitFor("در این دسته فیلمی ثبت نشده است.")
        compose.onNode(hasText("بستن")).performClick()
        assertNull(viewModel.message.value)
        // Closing clears the message, but the mood's empty-list text stays on screen.
        assertTrue(shows("دل‌گرفته") && shows("در این دسته فیلمی ثبت نشده است."))
    }

    @Test fun builtInMoodListsTmdbMoviesAndSearchesTheChosenOne() {
        waitFor("انرژی دارم")
        // Built-in moods show only when the backend has no categories, so one is opened directly.
        viewModel.selectMood(Mood.defaults.first())
        // The built-in mood's counter out of 10 shows once TMDB has answered.
        waitFor("/ 10")
        var list: MovieListViewModel? = null
        // The list's own view model, held by the activity, gives the movies to compare with.
        scenario.onActivity { list = ViewModelProvider(it)[MovieListViewModel::class.java] }
        val movies = list!!.uiState.value.movies
        assertTrue(movies.size >= 2 && shows(movies[0].overview))
        press(LEFT)
        assertTrue(shows(movies[1].overview) && !shows(movies[0].overview))
        press(RIGHT)
        press(UP)
        repeat(3) { press(LEFT); press(OK) } // favourite, watchlist, rate
        // All three actions took effect on the first movie.
        with(list!!.uiState.value.movies[0]) { assertTrue(isFavorited && isInWatchlist && isRated) }
        press(DOWN); press(OK) // chosen: its title goes to the catalog search
        // 400 ms covers the search's 350 ms debounce.
        pass(400)
        waitFor("1 نتیجه برای \"${movies[0].title}\"")
        back(); back() // the message, then the search
        waitFor("/ 10")
        back()
        waitFor("بزن بریم")
    }

    @Test fun liveSearchFromThreeCharacters() {
        waitFor("انرژی دارم")
        val vm = viewModel
        press(UP); press(OK) // top bar: search
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("ما")
        pass(400)
        // Two characters never search, even after 400 ms.
        assertNull(vm.message.value) // under 3 characters: no search
        field.performTextReplacement("ماتریکس")
        pass(300)
        // 300 ms is still within the 350 ms debounce; the next 100 ms passes it.
        assertNull(vm.message.value) // not before 350 ms
        pass(100)
        waitFor("1 نتیجه برای \"ماتریکس\"")
        press(DOWN) // to the result: its details
        pass(350)
        waitFor("برنامه‌نویسی درمی‌یابد")
        press(OK)
        waitFor("برای تماشای فیلم ابتدا وارد حساب کاربری شوید.")
        // A search whose answer is still on its way when the query changes must not land.
        field.performTextReplacement("Gladiator")
        // 350 ms of looper time lets the debounced search start its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)) // its search starts
        // The real sleep lets the answer arrive off the main thread while the looper is not run,
        // so its result is still queued.
        Thread.sleep(300) // and its answer arrives; the main thread takes it up only below
        val message = vm.message.value
        vm.updateSearchQuery("Gl")
        pass(400)
        // The stale answer must be dropped: no results, and the message stays as it was before.
        assertTrue(vm.searchResults.value.isEmpty() && vm.message.value == message)
        field.performTextReplacement("")
        // With a blank query, Done searches for the current mood's title.
        field.performImeAction() // a blank query searches the mood's title
        waitFor("نتیجه برای \"انرژی دارم\"")
    }
}

class OfflineTest : AppTest() {
    override val startServer = false
    private var backend: StandInServer? = null

    /**
     * JUnit runs this before the base class's stopApp; with no server started there, the backend
     * is stopped only here.
     */
    @After fun stopBackend() { backend?.stop() }

    @Test fun backendDownShowsNoInternetUntilRetried() {
        waitFor("تلاش مجدد")
        // With nothing on port 8089, loading fails and the retry screen shows.
        assertTrue(shows("اتصال به سرور برقرار نشد"))
        backend = StandInServer(8089).start()
        // OK on retry loads again, now against the running backend.
        press(OK)
        waitFor("انرژی دارم")
        backend!!.stop()
        press(OK)
        // With the backend stopped again, opening a mood fails and shows retry again.
        waitFor("تلاش مجدد") // the mood's movies
        backend = StandInServer(8089).start()
        press(OK)
        // The retry loads the mood's movies once the backend is back.
        waitFor("فیلم‌های تصادفی")
    }
}
