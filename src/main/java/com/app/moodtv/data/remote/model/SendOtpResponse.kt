package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Response returned from OTP send API.
 */
data class SendOtpResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String?,

    @SerializedName("data")
    val data: SendOtpData?
)
