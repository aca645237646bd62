package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/** A page of movies plus pagination metadata. */
data class MoviesPageDto(
    @SerializedName("items")
    val movies: List<ContentSummaryDto>? = null,
    val count: Int? = null,
    val currentPage: Int? = null,
    val totalPages: Int? = null,
)
