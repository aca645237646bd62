package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Full profile with subscription info.
 */
data class ProfileFullDto(
    val id: Long? = null,
    val username: String? = null,
    val name: String? = null,
    val email: String? = null,
    val mobile: String? = null,
    @SerializedName("registered_date") val registeredDate: String? = null,
    val active: Boolean? = null,
    val subscription: SubscriptionInfoDto? = null,
)
