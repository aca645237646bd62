/*
 * Starts the TV app. onCreate copies the backend and TMDB settings from resources into ApiConfig,
 * installs a default uncaught-exception handler, then composes TvApp inside MoodTvTheme. Both view
 * models come from by viewModels delegates, which build them through their factories on first
 * access. That first access happens inside setContent, so ApiConfig is already filled when
 * OtpViewModel's API is created. At the root of TvApp, back calls finish.
 */
package com.app.moodtv

import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.repository.OtpRepository
import com.app.moodtv.ui.screens.TvApp
import com.app.moodtv.ui.theme.MoodTvTheme
import com.app.moodtv.ui.viewmodel.OtpViewModel
import com.app.moodtv.ui.viewmodel.TvAppViewModel
import com.app.moodtv.ui.viewmodel.TvAppViewModelFactory

class MainActivity : ComponentActivity() {

    private val tvAppViewModel: TvAppViewModel by viewModels {
        // The TMDB key is read straight from resources here, so this factory does not depend on
        // ApiConfig having been filled.
        TvAppViewModelFactory(AuthTokenStore(applicationContext), getString(R.string.tmdb_api_key))
    }

    private val otpViewModel: OtpViewModel by viewModels {
        viewModelFactory { initializer { OtpViewModel(OtpRepository(ApiConfig.createOtpApi())) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The backend and TMDB addresses and the TMDB key are settings (res/values/config.xml),
        // read at start.
        ApiConfig.baseUrl = getString(R.string.api_base_url)
        ApiConfig.tmdbBaseUrl = getString(R.string.tmdb_base_url)
        ApiConfig.tmdbImageBaseUrl = getString(R.string.tmdb_image_base_url)
        ApiConfig.tmdbApiKey = getString(R.string.tmdb_api_key)
        // Installed before setContent, so a crash during the first composition is recorded too.
        recordFatalErrors()
        setContent {
            MoodTvTheme {
                TvApp(viewModel = tvAppViewModel, otpViewModel = otpViewModel, onExit = ::finish)
            }
        }
    }

    // A crash of a background thread is shown by DebugFatalOverlay; the main thread's still ends
    // the app through the handler that was there before.
    private fun recordFatalErrors() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            GlobalDebugState.fatalMessage = "${error::class.java.simpleName}: ${error.message}"
            // Errors on any other thread are only recorded and never forwarded, so the process
            // keeps running. A null previous handler forwards nothing.
            if (thread == Looper.getMainLooper().thread) previous?.uncaughtException(thread, error)
        }
    }
}
