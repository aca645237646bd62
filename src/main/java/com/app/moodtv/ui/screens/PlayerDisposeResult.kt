package com.app.moodtv.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Effect de cleanup du DisposableEffect : retire le listener, stop et release
 * le player.
 */
class PlayerDisposeResult(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListener,
) : DisposableEffectResult {
    /**
     * The listener is removed first, so the state changes that stop() triggers never write into
     * the UI state of a closing screen.
     */
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.stop()
        exoPlayer.release()
    }
}
