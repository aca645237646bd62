/*
 * Gson model of a category list: a count plus category items read from key items.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class MovieCategoriesDto(
    val count: Int? = null,
    @SerializedName("items")
    val items: List<MovieCategoryDto>? = null,
)
