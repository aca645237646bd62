package com.app.moodtv.data.remote.model

// SRP: Profile API response wrapper with {success,message,data}
data class ProfileResponseDto(
    val success: Boolean,
    val message: String? = null,
    val data: ProfileDto? = null
)
