/*
 * The token from repository.login is saved and returned to the caller.
 */
package com.app.moodtv.domain.usecase

import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.repository.AppRepository

/**
 * این یوزکیس بعد از لاگین موفق توکن را ذخیره می‌کند.
 */
class LoginUseCase(
    private val repository: AppRepository,
    private val tokenStore: AuthTokenStore,
) {
    suspend operator fun invoke(username: String, password: String): String {
        val token = repository.login(username, password).token.orEmpty()
        // A null or blank token throws IllegalArgumentException before the store is touched, so an
        // empty token is never saved.
        require(token.isNotBlank()) { "توکن ورود دریافت نشد." }
        tokenStore.saveToken(token)
        return token
    }
}
