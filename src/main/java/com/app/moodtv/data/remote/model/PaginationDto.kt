package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Pagination info in list responses.
 */
data class PaginationDto(
    val page: Int? = null,
    @SerializedName("per_page") val perPage: Int? = null,
    val total: Int? = null,
    @SerializedName("total_pages") val totalPages: Int? = null,
)
