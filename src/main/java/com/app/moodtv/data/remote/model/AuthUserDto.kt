/*
 * Gson model of a user whose name is read from the "name" or "display_name" key.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class AuthUserDto(
    val id: Long? = null,
    val username: String? = null,
    @SerializedName(value = "name", alternate = ["display_name"]) val name: String? = null,
)
