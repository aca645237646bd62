/*
 * One episode: its number, title and list of download options.
 */
package com.app.moodtv.data.remote.model

data class EpisodeDto(
    val episode: Int? = null,
    val title: String? = null,
    val downloads: List<DownloadItemDto>? = null,
)
