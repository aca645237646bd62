/*
 * Forwards straight to repository.getFavorites and adds no logic of its own.
 */
package com.app.moodtv.domain.usecase

import com.app.moodtv.data.repository.AppRepository

class GetFavoritesUseCase(private val repository: AppRepository) {
    suspend operator fun invoke() = repository.getFavorites()
}
