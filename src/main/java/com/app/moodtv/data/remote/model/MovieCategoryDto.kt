package com.app.moodtv.data.remote.model

/** `movie-category` category (name / slug). */
data class MovieCategoryDto(
    val id: Long? = null,
    val name: String? = null,
    val slug: String? = null,
    val count: Int? = null,
    val image: String? = null,
    val tagline: String? = null,
    val color: String? = null,
)
