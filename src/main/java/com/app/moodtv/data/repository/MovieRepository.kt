/*
 * Turns a mood code into a short list of movies from the TMDB API. A mood found in the genre map
 * triggers a genre-filtered discover request; any other mood falls back to the popular list. The
 * page is cut to the limit and each movie's details are fetched in parallel. Successful detail
 * responses become Movie objects, and the bare list items are used only when none succeed.
 */
package com.app.moodtv.data.repository

import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.remote.TmdbApiService
import com.app.moodtv.data.remote.TmdbMovieDetailResponse
import com.app.moodtv.data.remote.TmdbMovieItem
import com.app.moodtv.ui.model.Movie
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Keys are matched after lowercasing the mood, and each value is a comma-separated genre ID string
 * passed unchanged to discoverMovies.
 */
private val MOOD_GENRE_MAP: Map<String, String> = mapOf(
    "energy" to "28,12",
    "homee" to "10751",
    "family" to "10751",
    "home" to "10751",
    "calm" to "18,10749",
    "tafakor" to "878,9648",
    "think" to "878,9648",
    "solo" to "18,27",
    "sad" to "18",
)

class MovieRepository(private val api: TmdbApiService) {

    // The key is read on every access, so a key changed in ApiConfig applies to the next request.
    private val apiKey: String get() = ApiConfig.tmdbApiKey

    suspend fun getMoviesForMood(moodCode: String, limit: Int = 10): List<Movie> = coroutineScope {
        val genreIds = MOOD_GENRE_MAP[moodCode.lowercase()]

        val response = if (genreIds == null) {
            api.getPopularMovies(apiKey)
        } else {
            api.discoverMovies(apiKey, genreIds)
        }

        // A limit of 0 gives an empty result, and a negative limit makes take throw.
        val page = response.results.take(limit)

        val detailed = page.map { item ->
            async {
                // Each failure becomes null, so one failed request neither cancels its siblings in
                // the scope nor aborts the list. Those movies are simply dropped when others
                // succeed.
                runCatching { api.getMovieDetail(item.id, apiKey) }.getOrNull()
            }
        }.awaitAll().filterNotNull()

        // Fall back to the list items when no detail request succeeded.
        detailed.map(::toMovie).ifEmpty { page.map(::toMovie) }
    }

    private fun toMovie(detail: TmdbMovieDetailResponse): Movie {
        val genres = detail.genres.map { it.name }
        // Uses the first US release entry whose type is 3, and a missing or blank certification
        // becomes "NR".
        val certification = detail.releaseDates?.results
            ?.firstOrNull { it.countryCode == "US" }
            ?.releaseDates
            ?.firstOrNull { it.type == 3 }
            ?.certification
            ?.ifBlank { "NR" }
            ?: "NR"
        val trailerKey = detail.videos?.results
            ?.firstOrNull { it.site == "YouTube" && it.type == "Trailer" }
            ?.key

        return Movie(
            id = detail.id,
            title = detail.title,
            originalTitle = detail.originalTitle,
            overview = detail.overview,
            posterPath = detail.posterPath,
            backdropPath = detail.backdropPath,
            releaseDate = detail.releaseDate,
            voteAverage = detail.voteAverage,
            voteCount = detail.voteCount,
            runtime = detail.runtime,
            genres = genres,
            certification = certification,
            trailerKey = trailerKey
        )
    }

    // List items carry no detail data, so runtime and trailer stay null, genres empty and
    // certification "NR".
    private fun toMovie(item: TmdbMovieItem): Movie {
        return Movie(
            id = item.id,
            title = item.title,
            originalTitle = item.originalTitle,
            overview = item.overview,
            posterPath = item.posterPath,
            backdropPath = item.backdropPath,
            releaseDate = item.releaseDate,
            voteAverage = item.voteAverage,
            voteCount = item.voteCount,
            runtime = null,
            genres = emptyList(),
            certification = "NR",
            trailerKey = null
        )
    }
}
