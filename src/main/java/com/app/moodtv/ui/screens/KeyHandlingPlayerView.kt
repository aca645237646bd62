/*
 * Routes remote-control keys on a Media3 player view to playback actions and shared Compose state.
 * dispatchKeyEvent handles back keys itself and sends the remaining key-down events to handleKey.
 * Anything handleKey rejects falls through to PlayerView's default handling. The close callback is
 * read through a State, so the current lambda is always the one invoked.
 */
package com.app.moodtv.ui.screens

import android.content.Context
import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Sous-classe de PlayerView qui intercepte les KeyEvents avant le traitement
 * par défaut de PlayerView. La touche Retour ferme le player au relâchement.
 */
class KeyHandlingPlayerView internal constructor(
    context: Context,
    private val onCloseRef: State<() -> Unit>,
    private val exoPlayer: ExoPlayer,
    private val showControlsState: MutableState<Boolean>,
    private val isEndedState: MutableState<Boolean>,
) : PlayerView(context) {
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back keys are consumed on both down and up so PlayerView never sees them, and closing on
        // ACTION_UP fires the callback once per press.
        if (isBackKey(event.keyCode)) {
            if (event.action == KeyEvent.ACTION_UP) onCloseRef.value.invoke()
            return true
        }
        // Only key-down events reach handleKey, so one press gives one action; key-up events of
        // other keys go to super.
        if (event.action == KeyEvent.ACTION_DOWN &&
            handleKey(onCloseRef, exoPlayer, showControlsState, isEndedState, event.keyCode)
        ) return true
        return super.dispatchKeyEvent(event)
    }
}

/**
 * PlayerScreen's remote key handling, lifted out with the state it reads and writes: any key shows
 * the controls; returns true when the key was handled.
 */
internal fun handleKey(
    onCloseState: State<() -> Unit>,
    player: ExoPlayer,
    showControlsState: MutableState<Boolean>,
    isEndedState: MutableState<Boolean>,
    keyCode: Int,
): Boolean {
    // Set before the branch, so every key shows the controls, even one that returns false.
    showControlsState.value = true
    return when {
        isBackKey(keyCode) -> { onCloseState.value(); true }

        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER -> {
            when {
                // After playback ends, a center press restarts from 0 and clears the ended flag,
                // so the next press toggles play and pause again.
                isEndedState.value -> { player.seekTo(0); player.play(); isEndedState.value = false }
                player.isPlaying -> player.pause()
                else         -> player.play()
            }
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND -> {
            // Example: at 4 000 ms the target would be -6 000, so it is clamped to 0.
            player.seekTo((player.currentPosition - 10_000L).coerceAtLeast(0))
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
            // A negative duration is clamped to 0. Example: at 95 000 ms of 100 000, the seek
            // stops at 100 000 instead of 105 000.
            val dur = player.duration.coerceAtLeast(0L)
            player.seekTo((player.currentPosition + 10_000L).coerceAtMost(dur))
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
            showControlsState.value = true; true
        }
        keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
            // This overrides the true written at the top of the call, so this is the one key that
            // hides the controls.
            showControlsState.value = false; true
        }

        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
            if (player.isPlaying) player.pause() else player.play(); true
        }

        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY -> { player.play(); true }
        keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE -> { player.pause(); true }

        keyCode == KeyEvent.KEYCODE_MEDIA_STOP -> { onCloseState.value(); true }

        else -> false
    }
}
