/*
 * Holds one immutable snapshot of everything the TV interface shows: the current screen plus
 * grouped fields for mood selection, browsing, playback, profile, subscription plans and a fatal
 * error. As a data class it gets equality and copy, so a changed state can be built by copying one
 * instance with only some fields replaced.
 */
package com.app.moodtv.ui.viewmodel

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.ProfileFullDto
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.TvScreen

/**
 * A default instance opens on the mood-select screen with isMoodLoading already true, while every
 * other loading flag starts false. The nullable fields use null to mean nothing to show, such as
 * no picker open or no error. selectedMood calls Mood.defaults.first() each time it is not passed,
 * so that list must not be empty, or construction throws NoSuchElementException.
 */
data class TvUiState(
    val screen:             TvScreen         = TvScreen.MoodSelect,

    // ── Mood screen ───────────────────────────────────────────────────────────
    val availableMoods:     List<Mood>       = emptyList(),
    val selectedMood:       Mood             = Mood.defaults.first(),

    // ── Browse screen ─────────────────────────────────────────────────────────
    val categoryMovies:     List<ContentSummaryDto> = emptyList(),
    val randomMovies:       List<ContentSummaryDto> = emptyList(),
    val focusedMovieDetails: MovieDetailsDto?       = null,
    val isFocusedDetailsLoading: Boolean            = false,
    val focusedBackdropUrl: String?                 = null,
    val isMoodLoading:      Boolean          = true,
    val isMoviesLoading:    Boolean          = false,
    val isMoodNetworkError: Boolean          = false,
    val isMoviesNetworkError: Boolean        = false,
    val searchQuery:        String           = "",

    // ── Player ────────────────────────────────────────────────────────────────
    val playerMovieTitle:   String           = "",
    val playerVideoUrl:     String           = "",
    val playerDownloads:    List<DownloadItemDto> = emptyList(),
    val isPlayerLoading:    Boolean          = false,
    val showPickerForMovie: MovieDetailsDto? = null,

    // ── Profile ───────────────────────────────────────────────────────────────
    val profileData:        ProfileFullDto?  = null,
    val isProfileLoading:   Boolean          = false,
    val profileError:       String?          = null,

    // ── Subscription plans ────────────────────────────────────────────────────
    val plans:              List<PlanDto>    = emptyList(),
    val isPlansLoading:     Boolean          = false,
    val showSubscriptionWall: Boolean        = false,

    // ── Fatal error ──────────────────────────────────────────────────────────
    val fatalError:         String?          = null,
)
