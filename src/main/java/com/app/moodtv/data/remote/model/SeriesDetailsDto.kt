/*
 * Holds a series' detail response as parsed from JSON, with every field nullable and defaulting to
 * null so that absent keys leave nulls.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The description is read from either the "plot" or the "description" key, and snake_case keys map
 * to camelCase properties. Seasons arrive as nested SeasonDto items, alongside separate season and
 * episode counts.
 */
data class SeriesDetailsDto(
    val id: Long? = null,
    val title: String? = null,
    @SerializedName("original_title")
    val originalTitle: String? = null,
    @SerializedName("plot", alternate = ["description"])
    val description: String? = null,
    val poster: String? = null,
    val year: String? = null,
    val imdb: String? = null,
    val votes: String? = null,
    val genre: List<String>? = null,
    val country: String? = null,
    val age: String? = null,
    val runtime: String? = null,
    @SerializedName("update_text")
    val updateText: String? = null,
    @SerializedName("seasons_count")
    val seasonsCount: Int? = null,
    @SerializedName("episodes_count")
    val episodesCount: Int? = null,
    val views: Long? = null,
    val permalink: String? = null,
    val seasons: List<SeasonDto>? = null
)
