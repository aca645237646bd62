package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the register call: username, email and password.
 */
data class RegisterRequest(
    @SerializedName("username") val username: String,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)
