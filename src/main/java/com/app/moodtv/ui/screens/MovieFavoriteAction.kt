/*
 * No-argument callback that asks the view model to toggle the captured movie's favorite flag by
 * id.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.Movie
import com.app.moodtv.ui.viewmodel.MovieListViewModel

class MovieFavoriteAction(val viewModel: MovieListViewModel, val movie: Movie) : Function0<Unit> {
    override fun invoke() = viewModel.toggleFavorite(movie.id)
}
