/*
 * Declares the app's REST endpoints as Retrofit suspend functions, each path resolved against the
 * Retrofit base URL. Nearly every call returns an ApiResponse envelope whose data field holds the
 * typed payload. The register, logout and favorite-change calls keep data as a raw JsonElement
 * because no model is bound to it. Only logout passes an Authorization header itself.
 */
package com.app.moodtv.data.remote.api

import com.app.moodtv.data.remote.model.ApiResponse
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.CreateOrderDto
import com.app.moodtv.data.remote.model.CreateOrderRequest
import com.app.moodtv.data.remote.model.FavoriteRequest
import com.app.moodtv.data.remote.model.ItemsContainerDto
import com.app.moodtv.data.remote.model.LoginDataDto
import com.app.moodtv.data.remote.model.LoginRequest
import com.app.moodtv.data.remote.model.MovieCategoriesDto
import com.app.moodtv.data.remote.model.MovieCategoryItemsDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.MoviesPageDto
import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.ProfileFullResponse
import com.app.moodtv.data.remote.model.RegisterRequest
import com.app.moodtv.data.remote.model.SearchResultsDto
import com.app.moodtv.data.remote.model.SeriesDetailsDto
import com.app.moodtv.data.remote.model.SubscriptionDto
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MoodTvApi {

    @POST("register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<JsonElement>

    @POST("login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<LoginDataDto>

    /**
     * A null authorization value makes Retrofit leave the header out rather than send an empty
     * one.
     */
    @POST("logout")
    suspend fun logout(@Header("Authorization") authorization: String?): ApiResponse<JsonElement>

    /**
     * Unlike the other calls, this body is not wrapped in ApiResponse, so there are no success or
     * message fields to check here.
     */
    @GET("profile")
    suspend fun getProfileFull(): ProfileFullResponse

    @GET("subscription")
    suspend fun getSubscription(): ApiResponse<SubscriptionDto>

    @GET("plans")
    suspend fun getPlans(): ApiResponse<List<PlanDto>>

    @POST("create-order")
    suspend fun createOrder(@Body request: CreateOrderRequest): ApiResponse<CreateOrderDto>

    /**
     * The container type is declared nullable, so data may be null when the server sends no
     * favorites object.
     */
    @GET("favorites")
    suspend fun getFavorites(): ApiResponse<ItemsContainerDto<ContentSummaryDto>?>

    @POST("add-favorite")
    suspend fun addFavorite(@Body request: FavoriteRequest): ApiResponse<JsonElement>

    @POST("remove-favorite")
    suspend fun removeFavorite(@Body request: FavoriteRequest): ApiResponse<JsonElement>

    @GET("movie-categories")
    suspend fun getMovieCategories(): ApiResponse<MovieCategoriesDto>

    @GET("movie/{id}")
    suspend fun getMovieDetails(@Path("id") id: Long): ApiResponse<MovieDetailsDto>

    /**
     * Omitting page sends page=1, and paging details can come back in the envelope's pagination
     * field.
     */
    @GET("movies")
    suspend fun getMovies(@Query("page") page: Int = 1): ApiResponse<MoviesPageDto>

    @GET("movie-category/{id}")
    suspend fun getMoviesByCategory(
        @Path("id") categoryId: Long,
        @Query("page") page: Int = 1,
    ): ApiResponse<MovieCategoryItemsDto>

    /**
     * Unlike movies, series pages arrive as a plain list in data rather than as a page object.
     */
    @GET("series")
    suspend fun getSeries(@Query("page") page: Int = 1): ApiResponse<List<ContentSummaryDto>>

    @GET("series/{id}")
    suspend fun getSeriesDetails(@Path("id") id: Long): ApiResponse<SeriesDetailsDto>

    /**
     * The text goes out as the s query parameter, and Retrofit URL-encodes it, so callers need not
     * escape spaces.
     */
    @GET("search")
    suspend fun search(@Query("s") query: String): ApiResponse<SearchResultsDto>
}
