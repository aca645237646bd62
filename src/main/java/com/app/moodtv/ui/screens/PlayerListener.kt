/*
 * Copies Media3 player callbacks into the Compose state flags that PlayerScreen reads. The
 * callbacks only write state and never drive the player. Ending and errors also force the controls
 * visible.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Listener Media3 qui met à jour l'état UI de PlayerScreen.
 */
class PlayerListener internal constructor(
    private val isPlayingState: MutableState<Boolean>,
    private val isBufferingState: MutableState<Boolean>,
    private val isEndedState: MutableState<Boolean>,
    private val showControlsState: MutableState<Boolean>,
    private val hasErrorState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String>,
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Recomputed on every state change, so leaving buffering clears it. The ended flag is only
        // set here; handleKey's restart clears it.
        isBufferingState.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_ENDED) {
            isEndedState.value = true
            showControlsState.value = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        hasErrorState.value = true
        // A fixed fallback text is used when the error has no localized message.
        errorMsgState.value = error.localizedMessage ?: "خطا در پخش"
        showControlsState.value = true
    }
}
