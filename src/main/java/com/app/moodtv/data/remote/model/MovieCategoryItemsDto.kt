package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/** Movies in one movie-category. */
data class MovieCategoryItemsDto(
    val count: Int? = null,
    @SerializedName("items")
    val items: List<ContentSummaryDto>? = null,
)
