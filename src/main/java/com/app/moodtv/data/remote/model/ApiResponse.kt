/*
 * Generic envelope holding a success flag, optional message, typed payload and pagination.
 */
package com.app.moodtv.data.remote.model

data class ApiResponse<T>(
    val success: Boolean,
    val message: String? = null,
    val data: T? = null,
    val pagination: PaginationDto? = null,
)
