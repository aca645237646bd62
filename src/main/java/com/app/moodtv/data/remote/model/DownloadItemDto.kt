package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * No field is guaranteed present; size and quality stay as raw strings.
 */
data class DownloadItemDto(
    val quality: String? = null,
    val size: String? = null,
    val link: String? = null,
    // Gson accepts any of the three key spellings for the subtitle.
    @SerializedName(value = "subtitle", alternate = ["subtitleURL", "subtitle_url"])
    val subtitle: String? = null,
)
