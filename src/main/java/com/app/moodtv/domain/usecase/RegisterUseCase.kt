/*
 * Passes the registration fields to repository.register; whatever that returns is discarded, so
 * callers get Unit.
 */
package com.app.moodtv.domain.usecase

import com.app.moodtv.data.repository.AppRepository

class RegisterUseCase(private val repository: AppRepository) {
    suspend operator fun invoke(username: String, email: String, password: String) {
        repository.register(username, email, password)
    }
}
