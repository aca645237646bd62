package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the login call: username and password.
 */
data class LoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
)
