/*
 * Plays a video URL full screen through an ExoPlayer, and draws Compose overlays on top of the
 * video surface. All of the player's network requests go through one shared, lazily created OkHttp
 * client. The player is created once per composition and gets a new media item whenever the URL
 * changes. A listener and the key handlers receive the MutableState holders declared in
 * PlayerScreen, and the composable reads those holders back to choose between the loading spinner,
 * error text, replay badge and controls bar. One coroutine polls position and duration twice a
 * second for the progress bar and time label. Another hides the controls after five seconds of
 * playback, and formatTime turns the polled milliseconds into clock text.
 */
package com.app.moodtv.ui.screens

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import com.app.moodtv.R
import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.theme.AppFonts
import okhttp3.OkHttpClient

// ── Shared streaming OkHttp client ─────────────────────────────────────────
private val streamOkHttpClient: OkHttpClient by lazy { createStreamOkHttpClient() }

/**
 * Full-screen video player overlay.
 *
 * Features:
 * - End-of-stream: shows "play again" overlay instead of closing
 * - Focus management, remote key handling, auto-hide controls
 * - ExoPlayer rendered via AndroidView/PlayerView
 */
@Composable
fun PlayerScreen(
    videoUrl: String,
    movieTitle: String,
    downloads: List<DownloadItemDto>,
    mood: Mood,
    isLoading: Boolean,
    onClose: () -> Unit,
    onQualitySelected: (DownloadItemDto) -> Unit,
) {
    // The context is captured for the player builders and the track selector in the remember block
    // below, which runs only on first composition.
    val context      = LocalContext.current
    // The requester is attached to the root Box and used by the focus effect, so focus lands there
    // when the screen enters.
    val playerFocus  = remember { FocusRequester() }
    // A long-lived modifier lambda and a view built once by the AndroidView factory get this State
    // wrapper. They read .value when a key arrives, so they see the latest onClose instead of the
    // one from first composition.
    val onCloseState = rememberUpdatedState(onClose)

    // ── ExoPlayer ─────────────────────────────────────────────────────────
    val player = remember {
        // Every stream request goes through the shared client and carries this fixed User-Agent
        // header.
        val dataSourceFactory = OkHttpDataSource.Factory(streamOkHttpClient)
            .setDefaultRequestProperties(mapOf("User-Agent" to "MoodTV/1.0"))
        // setMaxVideoSizeSd limits the chosen video tracks to standard-definition sizes. Mixed
        // MIME adaptiveness lets adaptive streams switch between video tracks of different codecs.
        val trackSelector = DefaultTrackSelector(context).apply {
            setParameters(
                buildUponParameters()
                    .setMaxVideoSizeSd()
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .build(),
            )
        }
        // Playback starts once 2.5 s is buffered, or 5 s after a stall. The player aims to keep at
        // least 15 s ahead and buffers no more than 60 s.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ 15_000,
                /* maxBufferMs = */ 60_000,
                /* bufferForPlaybackMs = */ 2_500,
                /* bufferForPlaybackAfterRebufferMs = */ 5_000,
            )
            .build()
        // Because remember has no keys, this instance survives every recomposition and is built
        // again only if PlayerScreen leaves and re-enters the composition.
        ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory),
            )
            .build()
            .apply {
                // With playWhenReady set, a prepared item starts as soon as it is ready, in
                // addition to the explicit play() in the load effect.
                playWhenReady = true
                // With repeat off, the item plays through once and does not loop.
                repeatMode = Player.REPEAT_MODE_OFF
                // ExoPlayer pauses on its own when audio output becomes noisy, for example when
                // headphones are unplugged.
                setHandleAudioBecomingNoisy(true)
            }
    }

    // ── State ─────────────────────────────────────────────────────────────
    val isPlayingState    = remember { mutableStateOf(true)  }
    // Each flag is kept both as a MutableState holder and as a delegated local. The holder is
    // handed to the listener and key handlers, and the local is read here; writes through either
    // reach the same state.
    var isPlaying     by isPlayingState
    val showControlsState = remember { mutableStateOf(true)  }
    var showControls  by showControlsState
    // Only the ticker effect writes the position and the duration.
    var positionMs    by remember { mutableLongStateOf(0L) }
    // The duration starts at 1 rather than 0, so the progress division never divides by zero
    // before the first tick.
    var durationMs    by remember { mutableLongStateOf(1L) }
    val isBufferingState  = remember { mutableStateOf(false) }
    val isBuffering   by isBufferingState
    val hasPlayerErrState = remember { mutableStateOf(false) }
    var hasPlayerErr  by hasPlayerErrState
    // Stays empty until an error message is stored, and fills the second line of the error
    // overlay.
    val playerErrMsgState = remember { mutableStateOf("")    }
    val playerErrMsg  by playerErrMsgState
    // Reset on each new URL, and read by the auto-hide effect, the overlays and the button icon
    // choice.
    val isEndedState      = remember { mutableStateOf(false) }
    var isEnded       by isEndedState

    // ── Load media ────────────────────────────────────────────────────────
    LaunchedEffect(videoUrl) {
        // A blank URL leaves the current item and the error and ended flags exactly as they were.
        if (videoUrl.isBlank()) return@LaunchedEffect
        // The flags are cleared before the new item loads, so a previous failure or end does not
        // stay on screen over the new stream.
        hasPlayerErr = false
        isEnded      = false
        // setMediaItem replaces the current item, and prepare then starts loading it through the
        // OkHttp-backed source.
        player.setMediaItem(MediaItem.fromUri(videoUrl))
        player.prepare()
        player.play()
        // Set here so the controls show the pause icon and the auto-hide timer starts at once.
        isPlaying = true
    }

    // ── Player listener ───────────────────────────────────────────────────
    // The listener is removed when the composable leaves the composition.
    DisposableEffect(player) {
        // The listener gets the state holders rather than values, so its callbacks reach the same
        // state the UI reads.
        val listener = PlayerListener(
            isPlayingState, isBufferingState, isEndedState, showControlsState, hasPlayerErrState, playerErrMsgState,
        )
        // Keyed on player, which never changes within this composition, so the listener is added
        // once and the dispose result runs once, when the screen leaves.
        player.addListener(listener)
        // Removing the listener stops callbacks from writing to state after the screen leaves;
        // then the player is stopped and released.
        PlayerDisposeResult(player, listener)
    }

    // ── Progress ticker ───────────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // Loops until the effect's coroutine is cancelled as PlayerScreen leaves the composition;
        // each delay is a cancellation point.
        while (true) {
            // Negative positions are clamped to 0.
            positionMs = player.currentPosition.coerceAtLeast(0L)
            // Non-positive durations, as reported while the length is unknown, become 1 so the bar
            // and the label stay defined. A 90-minute item reads 5,400,000 once its length is
            // known.
            durationMs = player.duration.let { if (it > 0) it else 1L }
            // With a 500 ms cadence, the time label can lag playback by up to half a second.
            kotlinx.coroutines.delay(500)
        }
    }

    // ── Auto-hide controls (only while playing — pause keeps them visible) ──
    LaunchedEffect(showControls, isPlaying) {
        // The keys are showControls and isPlaying, so any change to either cancels a pending delay
        // and restarts the timer; the error and ended flags are read only when the effect starts.
        // For example, pausing sets isPlaying to false, the running delay is cancelled and the
        // controls stay visible.
        if (showControls && isPlaying && !hasPlayerErr && !isEnded) {
            kotlinx.coroutines.delay(5_000)
            // Setting the flag to false restarts this effect, which then does nothing until the
            // controls are shown again.
            showControls = false
        }
    }

    // ── Focus on the player Box ───────────────────────────────────────────
    LaunchedEffect(Unit) { playerFocus.requestFocus() }

    // focusRequester comes before focusable so the requester targets this node. onPreviewKeyEvent
    // sees keys before any child does, including the embedded player view.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(playerFocus)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Escape / Back close the player; everything else goes to handleKey.
                if (keyEvent.key == Key.Escape || keyEvent.key == Key.Back) {
                    // The key is consumed, so nothing further down also acts on the same press.
                    onCloseState.value(); return@onPreviewKeyEvent true
                }
                // Only KeyDown events reach this call, and the Boolean that handleKey returns
                // decides whether the event is consumed.
                handleKey(onCloseState, player, showControlsState, isEndedState, keyEvent.nativeKeyEvent.keyCode)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // ── Video surface ────────────────────────────────────────────────
        if (isLoading) {
            // Spinner instead of the video surface while loading.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color    = mood.palette.accent,
            )
        } else {
            // The factory runs each time this AndroidView enters the composition. If isLoading
            // turns true and then false again, a new view is created and bound to the same player.
            AndroidView(
                factory = { ctx ->
                    KeyHandlingPlayerView(ctx, onCloseState, player, showControlsState, isEndedState).apply {
                        // Binds the view's surface to the shared player.
                        setPlayer(player)
                        // The built-in controller is off, so the Compose bar below is the only
                        // visible control UI.
                        useController    = false
                        // FIT scales the video to fit inside the view and keeps its aspect ratio,
                        // leaving empty bands on the spare sides.
                        resizeMode       = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        // MATCH_PARENT makes the view fill the space that fillMaxSize gives the
                        // AndroidView.
                        layoutParams     = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // ── Buffering spinner ────────────────────────────────────────────
        if (isBuffering && !isLoading) {
            // Skipped while isLoading, because the loading spinner already sits in the center.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color    = mood.palette.accent,
            )
        }

        // ── Error overlay ────────────────────────────────────────────────
        if (hasPlayerErr) {
            // Shows a fixed heading with playerErrMsg as the detail line below it.
            Column(
                modifier            = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text       = "⚠️ خطا در پخش",
                    color      = Color.White,
                    fontSize   = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Yekanbakh,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text       = playerErrMsg,
                    color      = Color.White.copy(alpha = 0.6f),
                    fontSize   = 13.sp,
                    fontFamily = AppFonts.Yekanbakh,
                )
            }
        }

        // ── End-of-stream overlay ─────────────────────────────────────────
        if (isEnded && !hasPlayerErr) {
            // Shown only when ended without an error, so the error overlay wins when both flags
            // are set.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(CircleShape)
                    .background(mood.palette.accent.copy(alpha = 0.25f))
                    .border(1.5.dp, mood.palette.accent, CircleShape)
                    .padding(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Tinted with the accent color over a 25% accent fill inside an accent ring.
                Icon(
                    imageVector        = Icons.Default.Replay,
                    contentDescription = "پخش دوباره",
                    modifier           = Modifier.size(36.dp),
                    tint               = mood.palette.accent,
                )
            }
        }

        // ── Controls bar ─────────────────────────────────────────────────
        AnimatedVisibility(
            visible       = showControls,
            modifier      = Modifier.align(Alignment.BottomCenter),
            enter         = fadeIn(tween(300)),
            exit          = fadeOut(tween(600)),
        ) {
            // The gradient runs from transparent at the top to nearly opaque black at the bottom,
            // so white text stays readable over bright video.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.95f)),
                        ),
                    )
                    .padding(horizontal = 48.dp, vertical = 28.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Title
                    Text(
                        text       = movieTitle,
                        color      = Color.White,
                        fontSize   = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = AppFonts.Yekanbakh,
                        maxLines   = 1,
                        overflow   = TextOverflow.Ellipsis,
                    )

                    Spacer(Modifier.height(14.dp))

                    // 30,000 ms played of 120,000 ms gives a progress of 0.25.
                    val progress = if (durationMs > 0) positionMs.toFloat() / durationMs else 0f
                    // Forced to left-to-right so the bar fills from the left whatever the
                    // surrounding layout direction is.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                            color    = mood.palette.accent,
                        )
                    }

                    Spacer(Modifier.height(10.dp))

                    // The same override keeps the button before the time label and keeps the
                    // "position / duration" text in that order.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Row(
                            modifier          = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon and the label use the same precedence: ended first, then
                            // playing, otherwise paused. If isEnded is set while isPlaying is
                            // still true, the replay icon is shown.
                            PlayerControlButton(
                                iconResId   = when {
                                    isEnded   -> R.drawable.ic_replay
                                    isPlaying -> R.drawable.ic_pause
                                    else      -> R.drawable.ic_play
                                },
                                label       = when {
                                    isEnded   -> "پخش دوباره"
                                    isPlaying -> "مکث"
                                    else      -> "پخش"
                                },
                                tint        = Color.White,
                                accentColor = mood.palette.accent,
                            )
                            Spacer(Modifier.width(16.dp))
                            // Each value is formatted on its own; 65,000 ms and 7,200,000 ms give
                            // "01:05 / 2:00:00".
                            Text(
                                text       = "${formatTime(positionMs)} / ${formatTime(durationMs)}",
                                color      = Color.White.copy(alpha = 0.8f),
                                fontSize   = 14.sp,
                                fontFamily = AppFonts.Yekanbakh,
                            )
                        }
                    }

                }
            }
        }

        // ── Top-end badge ────────────────────────────────────────────────
        AnimatedVisibility(
            visible  = showControls,
            modifier = Modifier.align(Alignment.TopEnd).padding(24.dp),
            enter    = fadeIn(tween(300)),
            exit     = fadeOut(tween(600)),
        ) {
            // Fades together with the controls bar, since it uses the same showControls flag and
            // the same timings.
            Text(
                text       = "MoodTV",
                color      = Color.White.copy(alpha = 0.7f),
                fontSize   = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh,
            )
        }
    }
}

// Round, outlined icon button used in the controls bar.
@Composable
private fun PlayerControlButton(
    iconResId: Int,
    label: String,
    tint: Color,
    accentColor: Color,
) {
    // A 48 dp circle with a faint accent fill and a stronger accent border around a 26 dp icon.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(accentColor.copy(alpha = 0.15f))
            .border(1.dp, accentColor.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The drawable resource is loaded as a vector, and the label serves as the accessibility
        // description.
        Icon(
            imageVector        = ImageVector.vectorResource(iconResId),
            contentDescription = label,
            modifier           = Modifier.size(26.dp),
            tint               = tint,
        )
    }
}

// Formats milliseconds as H:MM:SS, or MM:SS when shorter than an hour.
internal fun formatTime(ms: Long): String {
    // Integer division drops the sub-second remainder, so 1,999 ms counts as one second.
    val totalSec = ms / 1000
    val hours    = totalSec / 3600
    val minutes  = (totalSec % 3600) / 60
    // For example, 3,725,000 ms is 3725 s, which splits into 1 h, 2 min and 5 s.
    val seconds  = totalSec % 60
    // The hour field appears only from 3,600,000 ms upward and is neither padded nor capped, so
    // 3,725,000 ms gives "1:02:05".
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        // Below one hour both fields are zero-padded to two digits, and minutes can reach at most
        // 59 here.
        String.format("%02d:%02d", minutes, seconds)
    }
}

/**
 * True for either the Android Back key code or the Escape key code.
 */
internal fun isBackKey(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE

/**
 * The OkHttp client that all stream requests of the player share.
 */
internal fun createStreamOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()
