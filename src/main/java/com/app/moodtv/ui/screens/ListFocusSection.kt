package com.app.moodtv.ui.screens

/**
 * Public, since the public MoviePosterItem exposes it.
 */
enum class ListFocusSection {
    ActionButtons, MovieRow
}
