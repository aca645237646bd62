package com.app.moodtv.data.remote.model

// SRP: Search API response wrapper with {success,message,data.items[]}
data class SearchResponseDto(
    val success: Boolean,
    val message: String? = null,
    val data: SearchResultsDto? = null
)
