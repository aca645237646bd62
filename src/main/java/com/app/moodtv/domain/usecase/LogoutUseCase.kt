package com.app.moodtv.domain.usecase

import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.repository.AppRepository

/**
 * با خروج، توکن لاگین پاک می‌شود، حتی اگر خروج از سرور با خطا مواجه شود.
 */
class LogoutUseCase(
    private val repository: AppRepository,
    private val tokenStore: AuthTokenStore,
) {
    suspend operator fun invoke(token: String? = null) {
        // A server failure is swallowed so the local token is always cleared.
        runCatching { repository.logout(token) }
        tokenStore.saveToken(null)
    }
}
