/*
 * Renders the movie at each lazy-list index with MoviePosterCard, passing true for focus only when
 * index equals focusedIndex and focusSection holds MovieRow, plus the mood's accent colour.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.Movie

class MoviePosterItem(val items: List<Movie>, val focusedIndex: Int, val mood: Mood, val focusSection: MutableState<ListFocusSection>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        MoviePosterCard(movie, index == focusedIndex && focusSection.value == ListFocusSection.MovieRow, mood.palette.accent)
    }
}
