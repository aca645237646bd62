/*
 * Pairs a season label, kept as text, with its optional episode list.
 */
package com.app.moodtv.data.remote.model

data class SeasonDto(
    val season: String? = null,
    val episodes: List<EpisodeDto>? = null
)
