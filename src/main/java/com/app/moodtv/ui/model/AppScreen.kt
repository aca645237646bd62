/*
 * Lists every screen the app can navigate to: singleton objects for fixed screens and data classes
 * that carry a Long id for the movie and series detail screens.
 */
package com.app.moodtv.ui.model

sealed interface AppScreen {
    data object Auth : AppScreen
    data object Dashboard : AppScreen
    data object Movies : AppScreen
    data object Series : AppScreen
    data object Subscription : AppScreen
    data object Plans : AppScreen
    data object Profile : AppScreen
    data object Favorites : AppScreen
    data object Search : AppScreen
    data class MovieDetails(val id: Long) : AppScreen
    data class SeriesDetails(val id: Long) : AppScreen
}
