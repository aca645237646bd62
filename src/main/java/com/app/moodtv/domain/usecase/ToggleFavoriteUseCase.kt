/*
 * Flips an item's favorite state: the caller's alreadyFavorite flag decides between remove and
 * add, and both use the item's id and content type.
 */
package com.app.moodtv.domain.usecase

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.repository.AppRepository

class ToggleFavoriteUseCase(private val repository: AppRepository) {
    suspend operator fun invoke(item: ContentSummaryDto, alreadyFavorite: Boolean) {
        // An item without an id is skipped silently, and a null content type is sent as an empty
        // string.
        val videoId = item.id ?: return
        val contentType = item.contentType.orEmpty()
        if (alreadyFavorite) {
            repository.removeFavorite(videoId, contentType)
        } else {
            repository.addFavorite(videoId, contentType)
        }
    }
}
