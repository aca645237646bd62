/*
 * Builds only TvAppViewModel, giving it a repository over two API clients, the token store and one
 * token holder shared with the main client's token lambda.
 */
package com.app.moodtv.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.repository.AppRepository

import java.util.concurrent.atomic.AtomicReference

class TvAppViewModelFactory(
    private val tokenStore: AuthTokenStore,
    private val tmdbKey: String
) : ViewModelProvider.Factory {

    // Shared with the view model so the API client always reads the current auth token
    private val tokenBridge = AtomicReference<String?>(null)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class fails here with IllegalArgumentException, so the unchecked cast below
        // only ever sees TvAppViewModel.
        require(modelClass == TvAppViewModel::class.java) {
            "TvAppViewModelFactory فقط TvAppViewModel می‌سازه."
        }
        // The lambda reads the holder each time it runs, so a token the view model stores later is
        // returned without rebuilding the client.
        val moodTvApi = ApiConfig.createApi { tokenBridge.get() }
        val tmdbApi = ApiConfig.createTmdbApi()
        return TvAppViewModel(
            repository = AppRepository(moodTvApi, tmdbApi, tmdbKey),
            tokenStore = tokenStore,
            tokenBridge = tokenBridge
        ) as T
    }
}
