package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * User profile. Backend may return "name" or "display_name" for name field.
 */
data class ProfileDto(
    val id: Long? = null,
    val username: String? = null,
    @SerializedName(value = "name", alternate = ["display_name"])
    val displayName: String? = null,
    val email: String? = null,
)
