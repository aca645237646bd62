/*
 * Binds one movie to a selection callback as a separate no-argument action, stored and invoked
 * later.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.Movie

/**
 * Passes [movie] to [onMovieSelected].
 */
class MovieSelectAltAction(val onMovieSelected: Function1<Movie, Unit>, val movie: Movie) : Function0<Unit> {
    override fun invoke() = onMovieSelected(movie)
}
