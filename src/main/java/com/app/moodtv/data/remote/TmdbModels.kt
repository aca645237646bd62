/*
 * Gson models for TMDB's list and detail responses, plus tmdbImageUrl, which joins the configured
 * image base, a size and an image path. The list item and the detail share the same basic fields.
 * The detail adds runtime, genres and the nested release-date and video blocks that the detail
 * call's append_to_response fills. Those nested blocks and their lists are nullable, so readers
 * must handle a missing block.
 */
package com.app.moodtv.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Gson uses the no-argument constructor and a
 * missing key keeps its default.
 */
data class TmdbMoviesResponse(
    val results: List<TmdbMovieItem> = emptyList(),
)

/**
 * One entry of a list response. backdropUrlW1280 rebuilds its URL on every read from the current
 * ApiConfig.tmdbImageBaseUrl.
 */
data class TmdbMovieItem(
    val id: Int = 0,
    val title: String = "",
    @SerializedName("original_title") val originalTitle: String = "",
    val overview: String = "",
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
) {
    /** Backdrop at width 1280, or null when the movie has no backdrop. */
    val backdropUrlW1280: String?
        get() = backdropPath?.let { tmdbImageUrl("w1280", it) }
}

/**
 * Without the appended blocks, releaseDates and videos stay null while the other fields keep their
 * defaults.
 */
data class TmdbMovieDetailResponse(
    val id: Int = 0,
    val title: String = "",
    @SerializedName("original_title") val originalTitle: String = "",
    val overview: String = "",
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val runtime: Int? = null,
    val genres: List<TmdbGenre> = emptyList(),
    @SerializedName("release_dates") val releaseDates: TmdbReleaseDatesResponse? = null,
    val videos: TmdbVideosResponse? = null,
)

data class TmdbGenre(
    val id: Int = 0,
    val name: String = "",
)

data class TmdbReleaseDatesResponse(
    val results: List<TmdbCountryReleaseDates>? = null,
)

/**
 * Release dates grouped under one country code, each with its own list of typed releases.
 */
data class TmdbCountryReleaseDates(
    @SerializedName("iso_3166_1") val countryCode: String? = null,
    @SerializedName("release_dates") val releaseDates: List<TmdbReleaseDate>? = null,
)

data class TmdbReleaseDate(
    val type: Int? = null,
    val certification: String? = null,
)

data class TmdbVideosResponse(
    val results: List<TmdbVideo>? = null,
)

/**
 * key, site and type each stay null when the response leaves them out.
 */
data class TmdbVideo(
    val key: String? = null,
    val site: String? = null,
    val type: String? = null,
)

/**
 * Image URL under ApiConfig.tmdbImageBaseUrl, for example size "w1280" and path "/abc.jpg" give
 * "<tmdbImageBaseUrl>w1280/abc.jpg".
 */
fun tmdbImageUrl(size: String, path: String): String =
    ApiConfig.tmdbImageBaseUrl.trimEnd('/') + "/" + size + "/" + path.trimStart('/')
