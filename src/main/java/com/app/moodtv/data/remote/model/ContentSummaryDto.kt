/*
 * Gson model of one movie or series list item. SerializedName maps the snake_case JSON keys. Every
 * field is nullable with a null default, so any missing key is left null.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Numeric-looking values such as year, imdb and votes are kept as strings, so callers must parse
 * them themselves.
 */
data class ContentSummaryDto(
    val id: Long? = null,
    val title: String? = null,
    @SerializedName("original_title") val originalTitle: String? = null,
    val poster: String? = null,
    val year: String? = null,
    val imdb: String? = null,
    val duration: String? = null,
    val genre: List<String>? = null,
    val permalink: String? = null,
    val country: String? = null,
    val votes: String? = null,
    val age: String? = null,
    val runtime: String? = null,
    @SerializedName("update_text") val updateText: String? = null,
    @SerializedName("seasons_count") val seasonsCount: Int? = null,
    @SerializedName("episodes_count") val episodesCount: Int? = null,
    val views: Long? = null,
    @SerializedName("content_type") val contentType: String? = null,
)
