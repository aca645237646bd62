package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

// SRP: Inner data holder for the search response
data class SearchResultsDto(
    @SerializedName("items") val results: List<ContentSummaryDto>? = null,
    val count: Int? = null
)
