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
