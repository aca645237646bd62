/*
 * Retrofit interface for four suspend GET calls to TMDB, whose bodies Gson decodes into the
 * TmdbModels types. Retrofit leaves a @Query parameter out of the URL when its value is null, so a
 * page or language left at null is not sent at all.
 */
package com.app.moodtv.data.remote

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB v3 calls. Paths have no leading slash, so they resolve under ApiConfig.tmdbBaseUrl. Every
 * call takes the key as the api_key query parameter.
 */
interface TmdbApiService {

    /**
     * Genres go as a single string, so the caller formats the id list before calling.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("with_genres") genreIds: String,
        @Query("page") page: Int? = null,
        @Query("language") language: String? = null,
    ): TmdbMoviesResponse

    @GET("movie/popular")
    suspend fun getPopularMovies(
        @Query("api_key") apiKey: String,
        @Query("page") page: Int? = null,
    ): TmdbMoviesResponse

    /** Videos and release dates come in the same response, for the trailer and certification. */
    @GET("movie/{id}")
    suspend fun getMovieDetail(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") appendToResponse: String = "videos,release_dates",
    ): TmdbMovieDetailResponse

    @GET("search/movie")
    suspend fun searchMovieEn(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
    ): TmdbMoviesResponse
}
