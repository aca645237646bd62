package com.app.moodtv.ui.model

/**
 * The screens TvAppViewModel switches between; TvUiState.screen holds the one shown.
 */
enum class TvScreen { MoodSelect, MoviesList, Search, Auth, Favorites, Player }
