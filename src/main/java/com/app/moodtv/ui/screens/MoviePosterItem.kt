package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.Movie

class MoviePosterItem(val items: List<Movie>, val focusedIndex: Int, val mood: Mood, val focusSection: MutableState<ListFocusSection>) {
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        // The scope parameter is also named items, so this.items names the movie list.
        val movie = this.items[index]
        // Highlighted only while the focus section is MovieRow and this index is focused.
        MoviePosterCard(movie, index == this.focusedIndex && this.focusSection.value == ListFocusSection.MovieRow, this.mood.palette.accent)
    }
}
