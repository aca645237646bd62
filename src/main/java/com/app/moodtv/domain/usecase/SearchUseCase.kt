/*
 * Forwards the query unchanged to repository.search and returns its result.
 */
package com.app.moodtv.domain.usecase

import com.app.moodtv.data.repository.AppRepository

class SearchUseCase(private val repository: AppRepository) {
    suspend operator fun invoke(query: String) = repository.search(query)
}
