package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Response returned from OTP verify API.
 */
data class VerifyOtpResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String?,

    @SerializedName("data")
    val data: VerifyOtpData?
)
