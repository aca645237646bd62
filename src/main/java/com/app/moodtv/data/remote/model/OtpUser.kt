/*
 * Holds a user's id, name and mobile; Gson fills each field from its matching JSON key.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so Kotlin callers must pass all three values, even as null.
 */
data class OtpUser(
    @SerializedName("id")
    val id: Int?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("mobile")
    val mobile: String?
)
