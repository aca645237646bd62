/*
 * Carries one page of series summaries plus paging counters.
 */
package com.app.moodtv.data.remote.model

/**
 * Every field may be null, including the list itself.
 */
data class SeriesPageDto(
    val series: List<ContentSummaryDto>? = null,
    val currentPage: Int? = null,
    val perPage: Int? = null,
    val total: Int? = null,
    val totalPages: Int? = null
)
