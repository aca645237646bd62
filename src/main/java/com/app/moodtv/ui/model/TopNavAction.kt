package com.app.moodtv.ui.model

/**
 * The buttons of the mood screen's top bar, handled by TvAppViewModel.onTopAction.
 */
enum class TopNavAction { Search, Auth, Favorites }
