/*
 * Holds a user's subscription state from the remote API, with all fields nullable.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Snake_case JSON keys map to these properties, and the expiry date stays a raw string.
 */
data class SubscriptionDto(
    val active: Boolean? = null,
    @SerializedName("plan_id")
    val planId: Long? = null,
    @SerializedName("plan_name")
    val planName: String? = null,
    @SerializedName("expire_date")
    val expireDate: String? = null,
    @SerializedName("days_left")
    val daysLeft: Int? = null
)
