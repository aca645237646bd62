package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * One subscription plan.
 * id as String from API; idLong parses it, 0 if missing or not a number.
 */
data class PlanDto(
    @SerializedName("ID") val id: String? = null,
    val name: String? = null,
    val time: String? = null,
    val price: String? = null,
    @SerializedName("discount_price") val discountPrice: String? = null,
    val special: String? = null,
    val icon: String? = null,
) {
    /**
     * Only the exact string "1" counts as special; null, "true", "01" or " 1" all give false.
     */
    val isSpecial: Boolean get() = special == "1"
    val idLong: Long get() = id?.toLongOrNull() ?: 0L
}
