package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Subscription state inside the full profile. Both fields are nullable, so a missing key reads
 * as null.
 */
data class SubscriptionInfoDto(
    @SerializedName("is_expired") val isExpired: Boolean? = null,
    @SerializedName("days_left") val daysLeft: Int? = null,
)
