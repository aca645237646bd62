package com.app.moodtv.data.remote.api

/** The TMDB client under the name AppRepository uses. */
typealias TmdbApi = com.app.moodtv.data.remote.TmdbApiService
