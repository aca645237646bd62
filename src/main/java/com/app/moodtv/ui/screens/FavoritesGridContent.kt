/*
 * Shows the favorites as a lazy five-column grid of FavMovieCard items drawn with the mood
 * palette's accent color. Each card reports focus through onMovieFocused, and a click writes its
 * movie into dialogMovie, the same state that FavDialogClear, FavMovieClick and FavMovieRemove
 * reset to null.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.model.Mood

/**
 * dialogMovie is shared with the dialog handlers, and a non-null value is the movie the dialog is
 * showing.
 */
class FavoritesGridContent(
    private val favorites: List<ContentSummaryDto>,
    private val mood: Mood,
    private val onMovieFocused: (ContentSummaryDto) -> Unit,
    private val dialogMovie: MutableState<ContentSummaryDto?>
) {

    @Composable
    operator fun invoke() {
        // The column count is fixed at five, so 12 favorites lay out as rows of 5, 5 and 2.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items without an id fall back to their hash code as key
            items(favorites, key = { it.id ?: it.hashCode() }) { movie ->
                FavMovieCard(
                    movie = movie,
                    accent = mood.palette.accent,
                    onFocused = { onMovieFocused(movie) },
                    onClick = { dialogMovie.value = movie }
                )
            }
        }
    }
}
