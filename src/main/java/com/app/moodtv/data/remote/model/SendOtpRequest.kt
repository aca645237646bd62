package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Request body used to send OTP to a mobile number.
 */
data class SendOtpRequest(
    @SerializedName("mobile")
    val mobile: String
)
