/*
 * Handles picking a movie from the favorites dialog: it clears the shared dialog state first, then
 * passes that movie to the click callback.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState

import com.app.moodtv.data.remote.model.ContentSummaryDto

class FavMovieClick(
    private val onMovieClick : (ContentSummaryDto) -> Unit,
    private val movie : ContentSummaryDto,
    private val dialogMovie : MutableState<ContentSummaryDto?>
) : () -> Unit {

    override fun invoke() {
        dialogMovie.value = null
        onMovieClick(movie)
    }
}
