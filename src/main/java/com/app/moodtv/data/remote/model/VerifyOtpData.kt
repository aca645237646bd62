package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The token may be null; callers check it before use.
 */
data class VerifyOtpData(
    @SerializedName("token")
    val token: String?
)
