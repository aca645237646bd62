/*
 * Gson request body naming the plan to order, written under key plan_id.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class CreateOrderRequest(
    @SerializedName("plan_id") val planId: Long,
)
