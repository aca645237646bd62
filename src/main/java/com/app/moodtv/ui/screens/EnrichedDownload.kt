/*
 * Pairs a download DTO with its quality, optional year, and dub and subtitle flags.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.DownloadItemDto

data class EnrichedDownload(
    val original: DownloadItemDto,
    val quality: String,
    val year: String?,
    val isDubbed: Boolean,
    val hasSubtitle: Boolean
)
