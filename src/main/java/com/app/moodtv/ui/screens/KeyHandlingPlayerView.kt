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
        // Back is consumed on both down and up, so PlayerView never handles it. The close runs
        // only on release, once, not on each repeated down.
        if (isBackKey(event.keyCode)) {
            if (event.action == KeyEvent.ACTION_UP) onCloseRef.value.invoke()
            return true
        }
        // Only key-down events reach handleKey. Unhandled keys and key-up events fall through to
        // PlayerView's default handling.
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
    onCloseRef: State<() -> Unit>,
    exoPlayer: ExoPlayer,
    showControlsState: MutableState<Boolean>,
    isEndedState: MutableState<Boolean>,
    keyCode: Int,
): Boolean {
    showControlsState.value = true
    return when {
        isBackKey(keyCode) -> { onCloseRef.value(); true }

        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER -> {
            when {
                isEndedState.value -> { exoPlayer.seekTo(0); exoPlayer.play(); isEndedState.value = false }
                exoPlayer.isPlaying -> exoPlayer.pause()
                else -> exoPlayer.play()
            }
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND -> {
            exoPlayer.seekTo((exoPlayer.currentPosition - 10_000L).coerceAtLeast(0))
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
            val dur = exoPlayer.duration.coerceAtLeast(0L)
            exoPlayer.seekTo((exoPlayer.currentPosition + 10_000L).coerceAtMost(dur))
            true
        }

        keyCode == KeyEvent.KEYCODE_DPAD_UP -> { showControlsState.value = true; true }
        keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> { showControlsState.value = false; true }

        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
            if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play(); true
        }

        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY -> { exoPlayer.play(); true }
        keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE -> { exoPlayer.pause(); true }

        keyCode == KeyEvent.KEYCODE_MEDIA_STOP -> { onCloseRef.value(); true }

        else -> false
    }
}
