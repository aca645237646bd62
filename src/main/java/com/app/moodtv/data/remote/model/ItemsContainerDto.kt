/*
 * Generic Gson wrapper holding a list of items of type T plus a count.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class ItemsContainerDto<T>(
    @SerializedName("items")
    val items: List<T>? = null,
    val count: Int? = null,
)
