package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Request body used to verify the OTP sent to a mobile number. name is sent only for a new user;
 * Gson leaves a null name out of the body.
 */
data class VerifyOtpRequest(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String?
)
