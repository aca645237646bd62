/*
 * Process-wide holder that builds one MovieRepository over the TMDB service the first time
 * movieRepository is read.
 */
package com.app.moodtv.data.remote

import com.app.moodtv.data.repository.MovieRepository

/**
 * Built on first access, so ApiConfig.tmdbBaseUrl must be set before then.
 */
object AppServiceLocator {
    val movieRepository: MovieRepository by lazy { MovieRepository(ApiConfig.createTmdbApi()) }
}
