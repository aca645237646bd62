/*
 * The UI's movie value: fields copied from TMDB data, plus getters that turn them into display
 * strings each time they are read. Blank image paths count as missing, and year, formattedRuntime
 * and formattedVote give short labels from the raw values.
 */
package com.app.moodtv.ui.model

import com.app.moodtv.data.remote.tmdbImageUrl
import java.util.Locale


/**
 * A TMDB movie as MovieListScreen shows it; MovieRepository builds it from a detail or list item.
 * The three flags are this list's own marks, flipped by MovieListViewModel.
 */
data class Movie(
    val id: Int,
    val title: String,
    val originalTitle: String?,
    val overview: String,
    val posterPath: String?,
    val backdropPath: String?,
    val releaseDate: String?,
    val voteAverage: Double,
    val voteCount: Int,
    val runtime: Int?,
    val genres: List<String>,
    val certification: String,
    val trailerKey: String?,
    val isFavorited: Boolean = false,
    val isInWatchlist: Boolean = false,
    val isRated: Boolean = false,
) {
    /**
     * Posters use width w500 and backdrops w1280. A path of only spaces yields null rather than a
     * URL with no file.
     */
    val posterUrl: String? get() = posterPath?.takeIf { it.isNotBlank() }?.let { tmdbImageUrl("w500", it) }
    val backdropUrl: String? get() = backdropPath?.takeIf { it.isNotBlank() }?.let { tmdbImageUrl("w1280", it) }

    /** The first four characters of releaseDate ("2019-05-01" gives "2019"); empty when unknown. */
    val year: String get() = releaseDate.orEmpty().take(4)

    /** Minutes as hours and minutes: 135 gives "2h 15m", 45 gives "45m"; empty when unknown. */
    val formattedRuntime: String get() {
        val minutes = runtime ?: 0
        if (minutes <= 0) return ""
        // Whole hours keep a zero minute part: 60 gives "1h 0m" and 120 gives "2h 0m".
        return if (minutes >= 60) "${minutes / 60}h ${minutes % 60}m" else "${minutes}m"
    }

    /** One decimal with a dot, e.g. 7.46 gives "7.5". */
    val formattedVote: String get() = String.format(Locale.US, "%.1f", voteAverage)
}
