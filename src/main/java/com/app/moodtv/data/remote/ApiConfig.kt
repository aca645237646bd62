/*
 * Holds the endpoint settings in mutable fields and builds Retrofit services from them. Each
 * factory reads the fields when it is called, so a service built before the fields are set keeps
 * the old URL. All services share one OkHttpClient. createApi derives a client that adds a bearer
 * header, while the OTP and TMDB services use the shared client with no header.
 */
package com.app.moodtv.data.remote

import com.app.moodtv.data.remote.api.MoodTvApi
import com.app.moodtv.data.remote.api.OtpApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients. The base URLs have no default: they are set at start from the
 * settings (api_base_url, tmdb_base_url, tmdb_image_base_url) before any client is created, and
 * each must end with "/". The TMDB key (tmdb_api_key) is set there too.
 */
object ApiConfig {
    var baseUrl: String = ""
    var tmdbBaseUrl: String = ""
    var tmdbImageBaseUrl: String = ""
    var tmdbApiKey: String = ""

    /**
     * Created when the first service is built and reused by every later one.
     */
    private val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * The token is read on every request, so a later login or logout applies to this client too.
     * A null or blank token sends no Authorization header.
     */
    fun createApi(tokenProvider: () -> String?): MoodTvApi {
        // newBuilder keeps the shared client's connection pool and dispatcher, and adds the
        // interceptor only to this copy.
        val client = httpClient.newBuilder()
            .addInterceptor { chain ->
                val token = tokenProvider()
                val request = if (token.isNullOrBlank()) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                }
                chain.proceed(request)
            }
            .build()
        return retrofit(baseUrl, client).create(MoodTvApi::class.java)
    }

    fun createOtpApi(): OtpApiService = retrofit(baseUrl, httpClient).create(OtpApiService::class.java)

    fun createTmdbApi(): TmdbApiService = retrofit(tmdbBaseUrl, httpClient).create(TmdbApiService::class.java)

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL does not parse or when
     * its path lacks a trailing slash.
     */
    private fun retrofit(url: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
