/*
 * Login reply holding an auth token and the user record.
 */
package com.app.moodtv.data.remote.model

data class LoginDataDto(
    val token: String? = null,
    val user: AuthUserDto? = null,
)
