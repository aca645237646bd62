/*
 * Handles removing a movie from the favorites dialog: it clears the shared dialog state first,
 * then passes that movie to the remove callback.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState

import com.app.moodtv.data.remote.model.ContentSummaryDto

class FavMovieRemove(
    private val onRemoveFavorite : (ContentSummaryDto) -> Unit,
    private val movie : ContentSummaryDto,
    private val dialogMovie : MutableState<ContentSummaryDto?>
) : () -> Unit {

    override fun invoke() {
        dialogMovie.value = null
        onRemoveFavorite(movie)
    }
}
