/*
 * Drives the TV interface from a single TvUiState flow that is changed only through copy-based
 * updates, plus a hand-kept back-stack of TvScreen values. User actions such as choosing a mood,
 * typing a search, moving focus or pressing play launch coroutines in viewModelScope. These call
 * the repository and write the results back into that state. Focus and search work is debounced:
 * each new event cancels the job it replaces. Playback passes a gate of login, then a profile with
 * an active subscription, then movie details, then the download picker, and only a picked link
 * opens the Player screen. Details fetched for focus previews are kept in a 30-entry cache that
 * playback reuses.
 */
package com.app.moodtv.ui.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.app.moodtv.data.local.AuthTokenStore
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.cleanTitle
import com.app.moodtv.data.repository.AppRepository
import com.app.moodtv.data.repository.toUserMessage
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.TopNavAction
import com.app.moodtv.ui.model.TvScreen
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Login state, the token, the message flow, the search flows and search() come from BaseViewModel;
 * this class overrides its login and logout hooks to reset navigation and user data.
 */
class TvAppViewModel(
    repository     : AppRepository,
    tokenStore     : AuthTokenStore,
    tokenBridge    : AtomicReference<String?>,
) : BaseViewModel(repository, tokenStore, tokenBridge) {

    // ── Single source of truth ───────────────────────────────────────────────

    private val _tvState = MutableStateFlow(TvUiState())
    /**
     * Screens observe this read-only view; every write goes through _tvState.update with copy, so
     * each change emits one new snapshot.
     */
    val tvState: StateFlow<TvUiState> = _tvState.asStateFlow()

    // ── Navigation back-stack ────────────────────────────────────────────────

    private val backStack     = ArrayDeque<TvScreen>()
    /**
     * This is not derived automatically: updateCanGoBack must be called after every change to the
     * stack, the picker or the subscription wall, or Back handling will be out of date.
     */
    private val _canGoBack    = MutableStateFlow(false)
    val canGoBack: StateFlow<Boolean> = _canGoBack

    // ── In-flight job tracking — prevents double-loads on rapid interaction ──

    private var detailsFetchJob: Job? = null
    /**
     * Each holds the latest launched job; the old one is cancelled before a new one is assigned,
     * so only the most recent focus or query can write results.
     */
    private var liveSearchJob:   Job? = null

    /**
     * Created only on first access; the lambda gives the client tokenProvider itself rather than a
     * token captured at creation.
     */
    val subscriptionViewModel: SubscriptionViewModel by lazy {
        SubscriptionViewModel(ApiConfig.createApi { tokenProvider() })
    }

    // ── LRU movie-details cache (avoids re-fetch when user re-focuses) ───────

    private val detailsCache = object : LinkedHashMap<Long, MovieDetailsDto>(16, 0.75f, true) {
        // The third constructor argument, true, turns on access order, so reads move an entry to
        // the end; inserting the 31st id evicts the entry untouched for longest.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, MovieDetailsDto>) = size > 30
    }

    // ── Init ─────────────────────────────────────────────────────────────────

    init {
        // Guest user: load categories immediately so MoodSelect renders content.
        loadMovieCategories()
    }

    // ── Navigation helpers ───────────────────────────────────────────────────

    private fun updateCanGoBack() {
        // Mirrors the three checks in navigateBack, so Back counts as consumable exactly when
        // navigateBack would return true.
        _canGoBack.value = backStack.isNotEmpty() ||
                _tvState.value.showPickerForMovie != null ||
                _tvState.value.showSubscriptionWall
    }

    /**
     * The current screen is pushed only when it differs from the target, so opening Search twice
     * leaves one entry; with addToBackStack false the screen is replaced without history.
     */
    private fun navigateTo(screen: TvScreen, addToBackStack: Boolean = true) {
        val current = _tvState.value.screen
        if (addToBackStack && current != screen) backStack.addLast(current)
        _tvState.update { it.copy(screen = screen) }
        updateCanGoBack()
    }

    /** Navigate back one step.  Returns true if consumed, false if at root. */
    fun navigateBack(): Boolean {
        // Priority 1 — dismiss overlays
        if (_tvState.value.showPickerForMovie != null) {
            // isPlayerLoading is cleared along with the picker so no spinner stays behind the
            // closed overlay.
            _tvState.update { it.copy(showPickerForMovie = null, isPlayerLoading = false) }
            updateCanGoBack(); return true
        }
        // The wall is checked after the picker, so if both are set one Back press closes the
        // picker and a second closes the wall.
        if (_tvState.value.showSubscriptionWall) {
            _tvState.update { it.copy(showSubscriptionWall = false) }
            updateCanGoBack(); return true
        }
        // Priority 2 — pop navigation stack
        if (backStack.isNotEmpty()) {
            // The stack is popped only when no overlay is open; the popped screen is not pushed
            // again, so history shrinks by one.
            val prev = backStack.removeLast()
            _tvState.update { it.copy(screen = prev) }
            updateCanGoBack(); return true
        }
        // Priority 3 — at root; caller decides what to do
        return false
    }

    /** Jump to MoodSelect, clearing back-stack, focus, search query and overlays. */
    private fun navigateToRoot() {
        // With an empty stack, MoodSelect becomes the root and the next navigateBack there returns
        // false.
        backStack.clear()
        _tvState.update {
            it.copy(
                screen = TvScreen.MoodSelect,
                focusedMovieDetails = null,
                focusedBackdropUrl = null,
                searchQuery = "",
                showPickerForMovie = null,
                showSubscriptionWall = false,
            )
        }
        updateCanGoBack()
    }

    // ═════════════════════════════════════════════════════════════════════════
    // BaseViewModel lifecycle
    // ═════════════════════════════════════════════════════════════════════════

    override fun onLoginSuccess() {
        Log.d("TOKEN_DEBUG", "onLoginSuccess → screen=MoodSelect")
        // loadProfile returns early unless isLoggedIn is true and the token is non-blank, so
        // callers must set both before this hook runs.
        navigateToRoot()
        loadProfile()
    }

    override fun onLogoutSuccess() {
        Log.d("TOKEN_DEBUG", "onLogoutSuccess → clearing tvState")
        // Resets to Auth with an empty history and wipes user-specific data; moods, movie lists
        // and the search query are left as they were.
        backStack.clear()
        _tvState.update {
            it.copy(
                screen = TvScreen.Auth,
                focusedMovieDetails = null,
                focusedBackdropUrl = null,
                profileData = null,
                isProfileLoading = false,
                profileError = null,
                plans = emptyList(),
                isPlansLoading = false,
                showSubscriptionWall = false,
            )
        }
        updateCanGoBack()
    }

    // ═════════════════════════════════════════════════════════════════════════
    // OTP Login
    // ═════════════════════════════════════════════════════════════════════════

    fun onOtpLoginSuccess(token: String) {
        // Only the first 10 characters of the token are logged.
        Log.d("TOKEN_DEBUG", "OTP_LOGIN_SUCCESS token=${token.take(10)}...")
        // The in-memory token and the login flag are set before onLoginSuccess because loadProfile
        // reads both; persisting to tokenStore runs in its own coroutine, so navigation does not
        // wait for it.
        setToken(token)
        setLoggedIn(true)
        viewModelScope.launch { tokenStore.saveToken(token) }
        onLoginSuccess()   // navigates to root and loads the profile
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Top-level navigation
    // ═════════════════════════════════════════════════════════════════════════

    fun openMoodSelect() {
        // Cancel any in-flight search + details work before resetting state
        detailsFetchJob?.cancel()
        // Cancelling first stops a pending debounce from writing details or results after the
        // reset below.
        liveSearchJob?.cancel()
        _searchResults.value  = emptyList()
        _isSearchLoading.value = false
        navigateToRoot()
    }

    fun onTopAction(action: TopNavAction) {
        when (action) {
            // Search always pushes; Auth refreshes the profile only for a logged-in user;
            // Favorites is blocked with a message for guests; every other action is ignored.
            TopNavAction.Search    -> navigateTo(TvScreen.Search)
            TopNavAction.Auth      -> {
                navigateTo(TvScreen.Auth)
                if (isLoggedIn.value) loadProfile()
            }
            TopNavAction.Favorites -> {
                if (isLoggedIn.value) {
                    navigateTo(TvScreen.Favorites)
                    loadFavorites()
                } else {
                    _message.value = "برای دیدن علاقه‌مندی‌ها اول وارد شوید."
                }
            }
            else -> Unit
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Profile / Plans
    // ═════════════════════════════════════════════════════════════════════════

    fun loadProfile() {
        // Silently skips the request for guests or a blank token; the only trace is a log line.
        if (!isLoggedIn.value || tokenProvider().isNullOrBlank()) {
            Log.w("TOKEN_DEBUG", "loadProfile blocked — not logged in or token is null")
            return
        }
        viewModelScope.launch {
            _tvState.update { it.copy(isProfileLoading = true, profileError = null) }
            runCatching { repository.getProfileFull() }
                .onSuccess { profile ->
                    _tvState.update { it.copy(profileData = profile, isProfileLoading = false) }
                    // Plans are fetched only when the subscription is not active, so the
                    // subscription wall has data ready.
                    if (!profile.subscription.isActive()) loadPlans()
                }
                .onFailure { e ->
                    _tvState.update { it.copy(isProfileLoading = false, profileError = e.toUserMessage()) }
                }
        }
    }

    /**
     * On failure the previous plans stay in state; only the loading flag is cleared.
     */
    private fun loadPlans() {
        viewModelScope.launch {
            _tvState.update { it.copy(isPlansLoading = true) }
            runCatching { repository.getPlans() }
                .onSuccess { plans -> _tvState.update { it.copy(plans = plans, isPlansLoading = false) } }
                .onFailure { _tvState.update { it.copy(isPlansLoading = false) } }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Mood flow
    // ═════════════════════════════════════════════════════════════════════════

    fun selectMood(mood: Mood) {
        // Cancels a pending focus fetch so details from the previous list cannot land after
        // focusedMovieDetails is cleared below.
        detailsFetchJob?.cancel()
        navigateTo(TvScreen.MoviesList)
        _tvState.update {
            it.copy(selectedMood = mood, focusedMovieDetails = null, focusedBackdropUrl = null, isMoviesNetworkError = false)
        }
        loadMoodMovies(mood)
    }

    fun retryLoadMoods()  {
        // Flags are set synchronously so the UI shows loading at once; loadMovieCategories sets
        // them again inside its coroutine.
        _tvState.update { it.copy(isMoodLoading = true, isMoodNetworkError = false) }
        loadMovieCategories()
    }

    fun retryLoadMovies() {
        // Retries whatever mood is stored in state, which after a mood reload may differ from the
        // one shown earlier.
        val mood = _tvState.value.selectedMood
        _tvState.update { it.copy(isMoviesLoading = true, isMoviesNetworkError = false) }
        loadMoodMovies(mood)
    }

    fun refreshRandomMovies() {
        // Picks up to 10 in a new random order: with 25 movies, 10 are chosen; with 4, all 4 are
        // reordered; with none, the result is empty.
        val shuffled = _tvState.value.categoryMovies.shuffled().take(10)
        _tvState.update { it.copy(randomMovies = shuffled, focusedMovieDetails = null, focusedBackdropUrl = null) }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Search
    // ═════════════════════════════════════════════════════════════════════════

    fun updateSearchQuery(query: String) {
        _tvState.update { it.copy(searchQuery = query) }
        liveSearchJob?.cancel()
        // Trimmed queries shorter than 3 characters clear results without a request; "ab " trims
        // to "ab" (length 2) and is cleared. The stored searchQuery keeps the untrimmed text.
        if (query.trim().length < 3) {
            _searchResults.value   = emptyList()
            _isSearchLoading.value = false
            return
        }
        liveSearchJob = viewModelScope.launch {
            // 350 ms debounce: each keystroke cancels the previous job, so only a query left
            // unchanged for 350 ms is searched.
            delay(350)
            search(query.trim(), this)
        }
    }

    fun runSearch() {
        val q = _tvState.value.searchQuery.trim()
        // A blank query falls back to the selected mood's titleFa, so an explicit search always
        // has a term.
        search(q.ifBlank { _tvState.value.selectedMood.titleFa })
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Player / Playback
    // ═════════════════════════════════════════════════════════════════════════

    fun playMovie(movie: ContentSummaryDto) {
        // Guests only get a message; no state changes.
        if (!isLoggedIn.value) {
            _message.value = "برای تماشای فیلم ابتدا وارد حساب کاربری شوید."
            return
        }
        // With no profile cached, it is fetched first and the fetched subscription decides between
        // the wall and playback.
        if (_tvState.value.profileData == null) {
            viewModelScope.launch {
                _tvState.update { it.copy(isPlayerLoading = true) }
                runCatching { repository.getProfileFull() }
                    .onSuccess { profile ->
                        _tvState.update { it.copy(profileData = profile, isPlayerLoading = false) }
                        if (!profile.subscription.isActive()) {
                            // Plans are requested only if none are loaded yet; updateCanGoBack
                            // follows so Back can close the wall.
                            if (_tvState.value.plans.isEmpty()) loadPlans()
                            _tvState.update { it.copy(showSubscriptionWall = true) }
                            updateCanGoBack()
                        } else {
                            startPlayback(movie)
                        }
                    }
                    .onFailure { e ->
                        _tvState.update { it.copy(isPlayerLoading = false) }
                        _message.value = e.toUserMessage()
                    }
            }
        } else if (!(_tvState.value.profileData?.subscription).isActive()) {
            if (_tvState.value.plans.isEmpty()) loadPlans()
            _tvState.update { it.copy(showSubscriptionWall = true) }
            updateCanGoBack()
        } else {
            startPlayback(movie)
        }
    }

    private fun startPlayback(movie: ContentSummaryDto) {
        // A movie without an id is ignored with no message.
        val movieId = movie.id ?: return
        viewModelScope.launch {
            _tvState.update {
                it.copy(
                    isPlayerLoading = true,
                    playerMovieTitle = movie.title.cleanTitle(),
                )
            }
            runCatching {
                // Reuses details cached by focus previews; on a miss it fetches and caches them. A
                // failed fetch leaves the cache unchanged.
                detailsCache[movieId] ?: repository.getMovieDetails(movieId).also {
                    detailsCache[movieId] = it
                }
            }.onSuccess { details ->
                _tvState.update {
                    it.copy(
                        isPlayerLoading    = false,
                        playerMovieTitle = details.title.cleanTitle().ifBlank { movie.title.cleanTitle() },
                        playerDownloads    = details.downloads ?: emptyList(),
                        showPickerForMovie = details,
                    )
                }
                updateCanGoBack()
                // The picker still opens with an empty list in this case; the message explains why
                // there is nothing to choose.
                if (details.downloads.isNullOrEmpty()) _message.value = "لینک پخش یافت نشد."
            }.onFailure { e ->
                _tvState.update { it.copy(isPlayerLoading = false) }
                _message.value = e.toUserMessage()
            }
        }
    }

    /**
     * Recomputes canGoBack because the wall no longer counts as an open overlay.
     */
    fun dismissSubscriptionWall() {
        _tvState.update { it.copy(showSubscriptionWall = false) }
        updateCanGoBack()
    }

    /**
     * The wall is closed and the profile refreshed before Auth is pushed, so Back returns to the
     * screen where play was pressed.
     */
    fun goToBuySubscription() {
        _tvState.update { it.copy(showSubscriptionWall = false) }
        loadProfile()
        navigateTo(TvScreen.Auth)
    }

    /**
     * Refreshes the profile so the new subscription state is seen on the next play attempt, then
     * drops all history.
     */
    fun onSubscriptionPurchased() {
        loadProfile()
        navigateToRoot()
    }

    fun onPickerItemSelected(item: DownloadItemDto) {
        // A null or blank link shows a message and leaves the picker open so another item can be
        // chosen.
        val link = item.link.orEmpty()
        if (link.isBlank()) { _message.value = "لینک پخش یافت نشد."; return }
        // The picker is cleared before navigateTo so its updateCanGoBack sees no overlay; the URL
        // is set only after the Player screen is active.
        _tvState.update { it.copy(showPickerForMovie = null) }
        navigateTo(TvScreen.Player)
        _tvState.update { it.copy(playerVideoUrl = link) }
    }

    fun dismissPicker() {
        _tvState.update { it.copy(showPickerForMovie = null, isPlayerLoading = false) }
        updateCanGoBack()
    }

    fun closePlayer() {
        // The picker was cleared on selection, so this normally pops back to the screen below
        // Player; with an empty stack it falls back to MoodSelect. Player fields are cleared
        // afterwards either way.
        if (!navigateBack()) navigateToRoot()
        _tvState.update {
            it.copy(
                playerVideoUrl = "",
                playerDownloads = emptyList(),
                isPlayerLoading = false,
                showPickerForMovie = null,
            )
        }
    }

    fun selectQuality(downloadItem: DownloadItemDto) {
        val link = downloadItem.link.orEmpty()
        // Blank links are ignored, so playback stays on the current URL.
        if (link.isNotBlank()) _tvState.update { it.copy(playerVideoUrl = link) }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Focus / Details
    // ═════════════════════════════════════════════════════════════════════════

    fun onMovieFocused(movie: ContentSummaryDto) {
        // Unfocusable movies without an id are skipped.
        val movieId = movie.id ?: return

        // Instant hit from cache — zero network, zero flicker
        detailsCache[movieId]?.let { cached ->
            detailsFetchJob?.cancel()
            // A cache hit cancels any pending fetch so an older debounced request cannot overwrite
            // these details.
            _tvState.update { it.copy(focusedMovieDetails = cached, focusedBackdropUrl = cached.effectiveBackdrop, isFocusedDetailsLoading = false) }
            return
        }

        // Already showing this movie — no-op
        if (_tvState.value.focusedMovieDetails?.id == movieId) return

        // Cancel previous debounced fetch and start new one (300 ms debounce)
        detailsFetchJob?.cancel()
        // 300 ms debounce: sweeping focus across many items cancels every intermediate fetch.
        detailsFetchJob = viewModelScope.launch {
            delay(300)
            // Details are cleared only after the delay, so fast scrolling keeps the previous
            // preview instead of blanking.
            _tvState.update { it.copy(isFocusedDetailsLoading = true, focusedMovieDetails = null) }
            runCatching { repository.getMovieDetails(movieId) }
                .onSuccess { details ->
                    detailsCache[movieId] = details
                    _tvState.update {
                        it.copy(isFocusedDetailsLoading = false, focusedMovieDetails = details, focusedBackdropUrl = details.effectiveBackdrop)
                    }
                }
                .onFailure { _tvState.update { it.copy(isFocusedDetailsLoading = false) } }
        }
    }

    fun dismissFatalError() { _tvState.update { it.copy(fatalError = null) } }

    // ═════════════════════════════════════════════════════════════════════════
    // Data loaders (private)
    // ═════════════════════════════════════════════════════════════════════════

    private fun loadMovieCategories() {
        viewModelScope.launch {
            // The same flags are also set by retryLoadMoods; here they cover the first load from
            // init.
            _tvState.update { it.copy(isMoodLoading = true, isMoodNetworkError = false) }
            _message.value = null
            runCatching { repository.getMovieCategories() }
                .onSuccess { categories ->
                    val moods = categories.filter { (it.count ?: 0) > 0 }.map { Mood.fromCategory(it) }
                    _tvState.update { tv ->
                        val chosen = moods.ifEmpty { Mood.defaults }
                        // If no mood survives, availableMoods becomes Mood.defaults and
                        // selectedMood its first entry; otherwise selectedMood is reset to the
                        // first loaded mood on every reload.
                        tv.copy(isMoodLoading = false, isMoodNetworkError = false, availableMoods = chosen, selectedMood = moods.firstOrNull() ?: Mood.defaults.first())
                    }
                }
                .onFailure { e ->
                    _tvState.update { it.copy(isMoodLoading = false, availableMoods = emptyList(), isMoodNetworkError = true) }
                    _message.value = e.toUserMessage()
                }
        }
    }

    private fun loadMoodMovies(mood: Mood) {
        val categoryId = mood.categoryId
        // A mood without a categoryId clears both lists and shows a message without any request.
        if (categoryId == null) {
            _tvState.update { it.copy(isMoviesLoading = false, categoryMovies = emptyList(), randomMovies = emptyList()) }
            _message.value = "برای این مود شناسه دسته‌بندی موجود نیست."
            return
        }
        viewModelScope.launch {
            // Both lists are emptied before the request so the previous mood's movies are not
            // shown while loading.
            _tvState.update {
                it.copy(isMoviesLoading = true, isMoviesNetworkError = false, categoryMovies = emptyList(), randomMovies = emptyList())
            }
            _message.value = null
            // The list is shuffled once; randomMovies is its first 10, so 25 movies give
            // categoryMovies of 25 and randomMovies of 10.
            runCatching { repository.getMoviesByCategory(categoryId).shuffled() }
                .onSuccess { movies ->
                    _tvState.update {
                        it.copy(isMoviesLoading = false, isMoviesNetworkError = false, categoryMovies = movies, randomMovies = movies.take(10))
                    }
                    // An empty category counts as success: isMoviesNetworkError stays false and
                    // only a message is shown.
                    if (movies.isEmpty()) _message.value = "در این دسته فیلمی ثبت نشده است."
                }
                .onFailure { e ->
                    _tvState.update { it.copy(isMoviesLoading = false, isMoviesNetworkError = true) }
                    _message.value = e.toUserMessage()
                }
        }
    }
}
