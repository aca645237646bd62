package com.app.moodtv.data.remote.model

/**
 * Profile response: success, message, data (user + subscription).
 */
data class ProfileFullResponse(
    val success: Boolean,
    val message: String? = null,
    val data: ProfileFullDto? = null,
)
