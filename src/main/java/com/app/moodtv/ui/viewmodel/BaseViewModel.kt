/*
 * Holds the shared login, favorites and search state for screens and exposes it as read-only
 * StateFlows backed by protected mutable flows that subclasses may write. Each action launches a
 * coroutine that sets a loading flag, calls one use case and reports success or failure through
 * the single message flow. On creation it reads the saved token once and derives the logged-in
 * flag from it. The favorites actions check that flag, and subclasses can react to login and
 * logout through the two open hooks.
 */
package com.app.moodtv.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.repository.AppRepository
import com.app.moodtv.data.repository.toUserMessage
import com.app.moodtv.domain.usecase.GetFavoritesUseCase
import com.app.moodtv.domain.usecase.LoginUseCase
import com.app.moodtv.domain.usecase.LogoutUseCase
import com.app.moodtv.domain.usecase.RegisterUseCase
import com.app.moodtv.domain.usecase.SearchUseCase
import com.app.moodtv.domain.usecase.ToggleFavoriteUseCase
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * The tokenBridge reference is supplied by the caller, so code outside this ViewModel can share it
 * and read the current token without collecting a flow.
 */
abstract class BaseViewModel(
    protected val repository: AppRepository,
    protected val tokenStore: AuthTokenStore,
    tokenBridge: AtomicReference<String?>
) : ViewModel() {

    /**
     * Starts as null until the init coroutine restores the saved token; callers should change it
     * through setToken so the bridge stays in step.
     */
    protected val _currentToken = MutableStateFlow<String?>(null)

    private val loginUseCase     = LoginUseCase(repository, tokenStore)
    private val logoutUseCase    = LogoutUseCase(repository, tokenStore)
    private val getFavoritesUseCase = GetFavoritesUseCase(repository)
    private val toggleFavoriteUseCase = ToggleFavoriteUseCase(repository)
    private val searchUseCase    = SearchUseCase(repository)
    private val registerUseCase  = RegisterUseCase(repository)

    private val tokenBridge = tokenBridge


    /**
     * Writes the flow first and the bridge second, so both hold the same value once the call
     * returns.
     */
    protected fun setToken(value: String?) {
        _currentToken.value = value
        tokenBridge.set(value)
    }

    /** Returns the current token. */
    fun tokenProvider(): String? = _currentToken.value

    /**
     * One message slot is shared by every action, so a newer message replaces an older one; null
     * means there is nothing to show.
     */
    protected val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    protected val _isAuthLoading = MutableStateFlow(false)
    val isAuthLoading: StateFlow<Boolean> = _isAuthLoading.asStateFlow()

    /**
     * Private and changed only through setLoggedIn; loadFavorites and toggleFavorite read it to
     * decide whether to call the repository at all.
     */
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    protected fun setLoggedIn(value: Boolean) {
        _isLoggedIn.value = value
    }

    protected val _favorites = MutableStateFlow<List<ContentSummaryDto>>(emptyList())
    val favorites: StateFlow<List<ContentSummaryDto>> = _favorites.asStateFlow()

    protected val _isFavoritesLoading = MutableStateFlow(false)
    val isFavoritesLoading: StateFlow<Boolean> = _isFavoritesLoading.asStateFlow()

    protected val _isSearchLoading = MutableStateFlow(false)
    val isSearchLoading: StateFlow<Boolean> = _isSearchLoading.asStateFlow()

    protected val _searchResults = MutableStateFlow<List<ContentSummaryDto>>(emptyList())
    val searchResults: StateFlow<List<ContentSummaryDto>> = _searchResults.asStateFlow()

    init {
        // Restore the saved token on startup
        viewModelScope.launch {
            // firstOrNull takes only the first emitted value, or null if the flow completes empty,
            // so later token changes in the store are not tracked here.
            val savedToken = tokenStore.tokenFlow.firstOrNull()
            logTokenState("APP_START / TOKEN_RESTORED", savedToken)
            setToken(savedToken)
            // A blank saved token counts as logged out, just as a null one does.
            setLoggedIn(!savedToken.isNullOrBlank())
        }
    }

    // ── Login ─────────────────────────────────────────────────────────────────

    fun login(username: String, password: String) {
        viewModelScope.launch {
            // The old message is cleared before the request so a stale result is not shown while
            // loading.
            _isAuthLoading.value = true
            _message.value = null
            try {
                val token = loginUseCase(username, password)
                logTokenState("LOGIN_SUCCESS", token)
                setToken(token)
                setLoggedIn(true)
                _message.value = "ورود انجام شد."
                onLoginSuccess()
            } catch (e: Throwable) {
                // The current token is kept when login fails
                logTokenState("LOGIN_FAILED — token unchanged", _currentToken.value)
                // Any Throwable is caught here, and the message comes from toUserMessage, so the
                // UI gets a user-facing text instead of a crash.
                _message.value = e.toUserMessage()
            } finally {
                _isAuthLoading.value = false
            }
        }
    }

    // ── Register ──────────────────────────────────────────────────────────────

    fun register(username: String, email: String, password: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isAuthLoading.value = true
            _message.value = null
            try {
                // No token is set here, so after registering the user still has to log in.
                registerUseCase(username, email, password)
                _message.value = "ثبت‌نام موفق! اکنون وارد شوید."
                onSuccess()
            } catch (e: Throwable) {
                _message.value = e.toUserMessage()
            } finally {
                _isAuthLoading.value = false
            }
        }
    }

    // ── Logout ────────────────────────────────────────────────────────────────

    fun logout() {
        // Captured before clearing, because the background call below still needs the token that
        // is being logged out.
        val tokenBeforeClear = _currentToken.value
        logTokenState("LOGOUT_CALLED — before clear", tokenBeforeClear)

        // 1. Clear all state synchronously first
        setToken(null)
        logTokenState("LOGOUT — after setToken(null)", _currentToken.value)
        // All UI state is reset before the network call, so the screen shows the logged-out state
        // even if the server is slow or unreachable.
        _isAuthLoading.value = false
        _favorites.value = emptyList()
        _message.value = "از حساب خارج شدید."
        setLoggedIn(false)
        onLogoutSuccess()

        // 2. Fire API call in background — not awaited
        viewModelScope.launch {
            try {
                logTokenState("LOGOUT — calling API blacklist", tokenBeforeClear)
                // A failure here is only logged, and local state stays cleared either way.
                logoutUseCase(tokenBeforeClear)
                logTokenState("LOGOUT — API done, DataStore cleared", _currentToken.value)
            } catch (e: Throwable) {
                Log.w("TOKEN_DEBUG", "LOGOUT — API blacklist failed: ${e.message}")
            }
        }
    }

    /** Hook called after logout. */
    protected open fun onLogoutSuccess() {}

    /** Hook called after a successful login. */
    protected open fun onLoginSuccess() {}

    // ── Favorites ─────────────────────────────────────────────────────────────

    fun loadFavorites() {
        // A guest call does nothing, which leaves the list as the empty one set at logout or at
        // start.
        if (!isLoggedIn.value) return
        viewModelScope.launch {
            _isFavoritesLoading.value = true
            try {
                _favorites.value = getFavoritesUseCase()
            } catch (e: Throwable) {
                _message.value = e.toUserMessage()
            } finally {
                _isFavoritesLoading.value = false
            }
        }
    }

    fun toggleFavorite(item: ContentSummaryDto) {
        // An item without an id cannot be matched against the favorites list, so it is ignored
        // without any message.
        val id = item.id ?: return
        if (!isLoggedIn.value) {
            _message.value = "برای افزودن به علاقه‌مندی‌ها وارد شوید."
            return
        }
        viewModelScope.launch {
            // The toggle direction comes from the locally cached list. If the item is already in
            // it, the use case is told to remove it; otherwise it adds it.
            val isFav = _favorites.value.any { it.id == id }
            try {
                toggleFavoriteUseCase(item, isFav)
                // loadFavorites launches its own coroutine, so the message below is set before the
                // refreshed list arrives.
                loadFavorites()
                _message.value = if (isFav) "از علاقه‌مندی‌ها حذف شد." else "به علاقه‌مندی‌ها اضافه شد."
            } catch (e: Throwable) {
                _message.value = e.toUserMessage()
            }
        }
    }

    // ── Search ────────────────────────────────────────────────────────────────

    /**
     * The search runs in [scope]; a caller that passes its own job's scope (the live search does)
     * stops the search, and its results, by cancelling that job.
     */
    fun search(query: String, scope: CoroutineScope = viewModelScope) {
        // The coroutine belongs to the given scope, so cancelling that scope's job stops this
        // request, and its result is never stored.
        scope.launch {
            _isSearchLoading.value = true
            _message.value = null
            try {
                val results = searchUseCase(query)
                _searchResults.value = results
                _message.value = "${results.size} نتیجه برای \"$query\""
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _message.value = e.toUserMessage()
            } finally {
                // Runs on cancellation too, so the loading flag never stays true. For example, a
                // search that returns 3 items stores them and shows a message with the count 3 and
                // the quoted query.
                _isSearchLoading.value = false
            }
        }
    }

    /**
     * Meant to be called after the UI has shown the current message, so the same text is not shown
     * again.
     */
    fun dismissMessage() { _message.value = null }
}
