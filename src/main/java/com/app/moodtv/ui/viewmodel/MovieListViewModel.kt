/*
 * Keeps one mood's movie list in a single state flow that the screen collects. loadMovies replaces
 * the whole state, first with a loading state and then with either the movies or an error message,
 * so focus and earlier marks reset. Focus changes and the favorite, watchlist and rated toggles
 * edit only this in-memory copy through atomic updates and never call the repository. The Factory
 * builds the view model around the repository it is given.
 */
package com.app.moodtv.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.app.moodtv.data.repository.MovieRepository
import com.app.moodtv.data.repository.toUserMessage
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.Movie
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The TMDB list of a built-in mood: its movies, the focused index, loading and error.
 */
data class MovieListUiState(
    val movies: List<Movie> = emptyList(),
    val focusedIndex: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null,
)

class MovieListViewModel(
    private val movieRepository: MovieRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(MovieListUiState())
    val uiState: StateFlow<MovieListUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    /** Loads the mood's movies afresh; a newer load cancels an older one so only its list shows. */
    fun loadMovies(mood: Mood) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A fresh state drops the previous movies, focus and error, so nothing from another
            // mood shows while loading.
            _uiState.value = MovieListUiState(isLoading = true)
            try {
                _uiState.value = MovieListUiState(movies = movieRepository.getMoviesForMood(mood.code))
            } catch (e: CancellationException) {
                // Rethrown so a cancelled load ends quietly instead of writing an error over the
                // newer load's state.
                throw e
            } catch (e: Throwable) {
                _uiState.value = MovieListUiState(error = e.toUserMessage())
            }
        }
    }

    /** Kept within the list, so moving past either end stays on the first or last movie. */
    fun setFocusedIndex(index: Int) {
        // With 5 movies, 7 becomes 4 and -1 becomes 0; an empty list is left as it is because
        // coerceIn(0, -1) would throw.
        _uiState.update { s ->
            if (s.movies.isEmpty()) s else s.copy(focusedIndex = index.coerceIn(0, s.movies.lastIndex))
        }
    }

    fun toggleFavorite(movieId: Int) = updateMovie(movieId) { it.copy(isFavorited = !it.isFavorited) }

    fun toggleWatchlist(movieId: Int) = updateMovie(movieId) { it.copy(isInWatchlist = !it.isInWatchlist) }

    fun toggleRated(movieId: Int) = updateMovie(movieId) { it.copy(isRated = !it.isRated) }

    private fun updateMovie(movieId: Int, change: (Movie) -> Movie) {
        // Every movie with a matching id is changed; an unknown id leaves the list unchanged.
        _uiState.update { s -> s.copy(movies = s.movies.map { if (it.id == movieId) change(it) else it }) }
    }

    class Factory(private val movieRepository: MovieRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Refusing any other class keeps the unchecked cast below from returning the wrong
            // type.
            require(modelClass == MovieListViewModel::class.java) {
                "MovieListViewModel.Factory فقط MovieListViewModel می‌سازه."
            }
            return MovieListViewModel(movieRepository) as T
        }
    }
}
