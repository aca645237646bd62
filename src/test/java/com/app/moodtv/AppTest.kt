/*
 * Gives each UI test a fresh app: the test server on port 8089, no saved token, and a newly
 * launched MainActivity, all torn down after the test. The compose rule has no content of its own
 * and works on whatever activity the scenario holds, so helpers keep working after a test
 * relaunches it. viewModel, shows and screenTexts read that activity on every call, so they never
 * hold on to an old instance. Key presses and back go through the Compose root and the activity's
 * back dispatcher, the same paths a remote uses.
 */
package com.app.moodtv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.ui.viewmodel.TvAppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import standin.StandInServer

/**
 * Starts the stand-in backend on the port the app's settings name, clears the saved token, and
 * launches MainActivity as its users start it. Helpers find texts, press remote keys and wait.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    /**
     * An empty rule: it finds the Compose hierarchy of the activity launched by the scenario
     * rather than setting content itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    lateinit var server: StandInServer
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * OfflineTest turns this off; server then stays uninitialised, so stopApp must not touch it.
     */
    open val startServer = true

    @Before fun startApp() {
        if (startServer) server = StandInServer(8089).start()
        // Cleared before launch so every test starts signed out, whatever an earlier test saved.
        runBlocking { AuthTokenStore(ApplicationProvider.getApplicationContext()).saveToken(null) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun stopApp() {
        scenario.close()
        if (startServer) server.stop()
    }

    val viewModel: TvAppViewModel
        get() {
            var vm: TvAppViewModel? = null
            // ViewModelProvider returns the activity's own instance; onActivity runs the block
            // before returning, so vm is set by the next line.
            scenario.onActivity { vm = ViewModelProvider(it)[TvAppViewModel::class.java] }
            return vm!!
        }

    fun waitFor(text: String, substring: Boolean = true, timeout: Long = 10_000) {
        compose.waitUntil(timeout) {
            // Searching the unmerged tree finds texts inside merged nodes, such as a button's
            // label, one at a time.
            compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun waitUntil(timeout: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeout, condition)

    fun shows(text: String): Boolean =
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Every text on screen, as a person would read it. */
    fun screenTexts(): List<String> =
        compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                    (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                    node.children.flatMap(::walk)
            walk(root)
        }

    /** Sends a remote key press to the focused screen. */
    @OptIn(ExperimentalTestApi::class)
    fun press(keyCode: Int) {
        compose.onRoot().performKeyPress(ComposeKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode)))
        // Both key-down and key-up are sent because a screen may act on either one.
        compose.onRoot().performKeyPress(ComposeKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode)))
        compose.waitForIdle()
    }

    fun back() {
        // Goes through the back dispatcher as the system back does, so the app's own back handlers
        // run.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }
}
