package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Full movie record. Download links live in [downloads].
 */
data class MovieDetailsDto(
    val id: Long? = null,
    val title: String? = null,
    @SerializedName("original_title")
    val originalTitle: String? = null,
    val description: String? = null,
    val poster: String? = null,
    val background: String? = null,
    val year: String? = null,
    val imdb: String? = null,
    val duration: String? = null,
    val country: String? = null,
    val genre: List<String>? = null,
    val actors: String? = null,
    val director: String? = null,
    val downloads: List<DownloadItemDto>? = null,
    val permalink: String? = null,
) {
    /** Backdrop image — prefers `background`, falls back to the poster. */
    val effectiveBackdrop: String?
        get() = background?.takeIf { it.isNotBlank() } ?: poster?.takeIf { it.isNotBlank() }
}
