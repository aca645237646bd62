/*
 * Holds the app's top-level Compose UI. TvApp collects TvAppViewModel's flows, draws the screen
 * named by state.screen, then layers overlays in drawing order, so later ones cover earlier ones.
 * Screens send user intents back through action objects remembered per view model, so each keeps
 * one instance across recompositions. The D-pad screens hold little local state beyond focus
 * positions. DropEarlierRelease wraps content that appears in answer to an OK press.
 */
package com.app.moodtv.ui.screens

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.cleanTitle
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.TopNavAction
import com.app.moodtv.ui.model.TvScreen
import com.app.moodtv.ui.theme.AppFonts
import com.app.moodtv.ui.viewmodel.OtpViewModel
import com.app.moodtv.ui.viewmodel.SubPurchaseState
import com.app.moodtv.ui.viewmodel.TvAppViewModel
import com.app.moodtv.ui.viewmodel.TvUiState
import com.app.moodtv.ui.viewmodel.isActive

/**
 * The root screen: shows the screen that TvAppViewModel's state names, the overlays over it
 * (subscription wall, download picker, messages) and, above all, DebugFatalOverlay.
 */
@Composable
fun TvApp(viewModel: TvAppViewModel, otpViewModel: OtpViewModel, onExit: () -> Unit) {
    // Each collected flow recomposes TvApp when it emits, so a state change swaps the screen or an
    // overlay.
    val state by viewModel.tvState.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val message by viewModel.message.collectAsState()
    val favorites by viewModel.favorites.collectAsState()
    // One back action, remembered per view model and shared by several screens.
    val onBack = remember(viewModel) { TvAppNavigateBackAction(viewModel) }

    // Back closes an open message first (the screens' key handlers keep the focus from its close
    // button). At the root nothing else is left to close or pop, so back leaves the app.
    BackHandler { if (message != null) viewModel.dismissMessage() else if (!viewModel.navigateBack()) onExit() }

    // The mood's background fills the whole window behind every screen and overlay.
    Box(Modifier.fillMaxSize().background(state.selectedMood.palette.background)) {
        when (state.screen) {
            TvScreen.MoodSelect -> MoodSelectionScreen(
                moods = state.availableMoods,
                isLoading = state.isMoodLoading,
                isNetworkError = state.isMoodNetworkError,
                isLoggedIn = isLoggedIn,
                onMoodSelected = remember(viewModel) { SelectMoodAction(viewModel) },
                onTopAction = remember(viewModel) { TvAppTopActionHandler(viewModel) },
                onRetry = remember(viewModel) { TvAppRetryLoadMoodsAction(viewModel) },
            )
            // Only a mood with a categoryId reads the category lists in TvUiState through
            // MoviesListScreen.
            TvScreen.MoviesList -> if (state.selectedMood.categoryId == null) {
                // Built-in moods list TMDB movies; choosing one searches the catalog for its title.
                MovieListScreen(
                    mood = state.selectedMood,
                    onMovieSelected = { movie ->
                        viewModel.updateSearchQuery(movie.title)
                        viewModel.onTopAction(TopNavAction.Search)
                    },
                    onBack = { if (message != null) viewModel.dismissMessage() else onBack() },
                )
            } else {
                MoviesListScreen(state, favorites, viewModel)
            }
            TvScreen.Search -> SearchScreen(state, viewModel)
            // Favorites can open in answer to an OK press. Wrapping it keeps that press's release
            // from clicking its first card.
            TvScreen.Favorites -> DropEarlierRelease {
                FavoritesScreen(
                    mood = state.selectedMood,
                    favorites = favorites,
                    isLoading = viewModel.isFavoritesLoading.collectAsState().value,
                    focusedMovieDetails = state.focusedMovieDetails,
                    isFocusedDetailsLoading = state.isFocusedDetailsLoading,
                    onBack = onBack,
                    onMovieClick = remember(viewModel) { TvAppPlayMovieAction(viewModel) },
                    onMovieFocused = remember(viewModel) { TvAppMovieFocusedAction(viewModel) },
                    onRemoveFavorite = remember(viewModel) { ToggleFavoriteAction(viewModel) },
                )
            }
            TvScreen.Auth -> if (isLoggedIn) {
                // The profile is wrapped the same way, since it too can appear right after an OK
                // press.
                DropEarlierRelease { ProfileScreen(state, viewModel) }
            } else {
                // The State object itself is passed, so handleOtpLogin can read the OTP state as
                // it is when onSuccess runs, not as captured at composition.
                val otpState = otpViewModel.state.collectAsState()
                OtpScreen(
                    viewModel = otpViewModel,
                    onSuccess = { handleOtpLogin(viewModel, otpState) },
                    onBack = onBack,
                )
            }
            // Close and quality choice go straight to view model methods by reference.
            TvScreen.Player -> PlayerScreen(
                videoUrl = state.playerVideoUrl,
                movieTitle = state.playerMovieTitle,
                downloads = state.playerDownloads,
                mood = state.selectedMood,
                isLoading = state.isPlayerLoading,
                onClose = viewModel::closePlayer,
                onQualitySelected = viewModel::selectQuality,
            )
        }

        // Overlays follow in drawing order: the subscription wall, the picker, a loading spinner,
        // the message bar, then the crash overlay on top of all.
        if (state.showSubscriptionWall) SubscriptionWall(state.selectedMood, viewModel)
        // The picker is shown whenever showPickerForMovie is non-null.
        state.showPickerForMovie?.let { details ->
            DownloadPicker(
                details = details,
                mood = state.selectedMood,
                onSelected = remember(viewModel) { TvAppPickerItemSelectedAction(viewModel) },
                onDismiss = remember(viewModel) { TvAppDismissPickerAction(viewModel) },
            )
        }
        // On the player screen PlayerScreen receives isPlayerLoading itself, so this spinner
        // covers only loading that happens on other screens.
        if (state.isPlayerLoading && state.screen != TvScreen.Player) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = state.selectedMood.palette.accent)
        }
        // The bar is shown while message is non-null, and its close button calls dismissMessage.
        message?.let { text -> MessageBar(text, state.selectedMood, viewModel::dismissMessage) }
        DebugFatalOverlay()
    }
}

/** A message of the view model, at the bottom of the screen until it is dismissed. */
@Composable
internal fun MessageBar(text: String, mood: Mood, onDismiss: () -> Unit) {
    // The full-size box only positions the bar: bottom centre, 24dp in from the edges.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.BottomCenter) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xEE101624))
                .border(1.dp, mood.palette.accent.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                .padding(horizontal = 18.dp, vertical = 10.dp)
                .testTag("message"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(text, color = Color.White, fontSize = 14.sp, fontFamily = AppFonts.Yekanbakh)
            TvButton("بستن", mood.palette.accent, onDismiss)
        }
    }
}

/**
 * A category mood's movies: the focused movie's backdrop and info panel over the poster strip.
 * The D-pad moves between the top bar, the action row (play, favourite, refresh) and the strip.
 */
@Composable
internal fun MoviesListScreen(state: TvUiState, favorites: List<ContentSummaryDto>, viewModel: TvAppViewModel) {
    val mood = state.selectedMood
    // Loading and network error return early. The focus state below is then not composed, and it
    // starts afresh once the list is shown.
    when {
        state.isMoviesLoading -> { MoodLoadingScreen(accent = mood.palette.accent); return }
        state.isMoviesNetworkError -> {
            NoInternetScreen(onRetry = remember(viewModel) { TvAppRetryLoadMoviesAction(viewModel) })
            return
        }
    }
    val movies = state.randomMovies
    // zone picks which row LEFT, RIGHT and OK act on. movieIdx, actionIdx and topIdx are the
    // positions within the strip, the action row and the top bar.
    val zone = rememberSaveable { ZoneState() }
    val movieIdx = rememberSaveable { MovieIndexState() }
    val actionIdx = rememberSaveable { ActionIndexState() }
    val topIdx = rememberSaveable { TopIndexState() }
    val listState = rememberLazyListState()
    val focusRequester = remember { FocusRequester() }
    val onFocused = remember(viewModel) { MovieFocusHandler(viewModel) }
    val play = remember(viewModel) { PlayMovieAction(viewModel) }
    val toggleFavorite = remember(viewModel) { MoviesListToggleFavoriteAction(viewModel) }
    val refresh = remember(viewModel) { TvAppRefreshRandomMoviesAction(viewModel) }
    val onTopAction = remember(viewModel) { TopNavActionHandler(viewModel) }
    // topIdx indexes this chip order, both for drawing and for OK.
    val topActions = listOf(TopNavAction.Search, TopNavAction.Auth, TopNavAction.Favorites)
    // Null when the list is empty, so play and favourite then do nothing.
    val current = movies.getOrNull(movieIdx.intValue)

    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // A new list (refresh or reload) starts again at its first movie.
    LaunchedEffect(movies) { movieIdx.intValue = 0 }
    // Keyed on both the list and the index. Each move, or each new list, reports the focused movie
    // to onFocused and then calls scrollToMovie with the strip's list state.
    LaunchedEffect(movies, movieIdx.intValue) {
        if (movies.isNotEmpty()) {
            movies.getOrNull(movieIdx.intValue)?.let(onFocused)
            scrollToMovie(listState, movies, movieIdx)
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(mood.palette.background)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (event.nativeKeyEvent.keyCode) {
                    // UP climbs one row: from the strip to the actions, and from the actions or
                    // the top bar to the top bar.
                    KeyEvent.KEYCODE_DPAD_UP -> zone.value = when (zone.value) {
                        FocusZone.Strip -> FocusZone.Actions
                        else -> FocusZone.TopBar
                    }
                    // DOWN goes back down: from the top bar to the actions, and from the actions
                    // or the strip to the strip.
                    KeyEvent.KEYCODE_DPAD_DOWN -> zone.value = when (zone.value) {
                        FocusZone.TopBar -> FocusZone.Actions
                        else -> FocusZone.Strip
                    }
                    // Right to left: LEFT goes forward, RIGHT back.
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val step = if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 1 else -1
                        when (zone.value) {
                            // The guard matters because coerceIn(0, -1) throws on an empty list.
                            // At index 4 of 5 movies, LEFT gives 5, which is clamped to 4.
                            FocusZone.Strip -> if (movies.isNotEmpty()) {
                                movieIdx.intValue = (movieIdx.intValue + step).coerceIn(0, movies.lastIndex)
                            }
                            // There are three actions, matching the OK branch below: 0 plays, 1
                            // toggles the favourite and 2 refreshes the list.
                            FocusZone.Actions -> actionIdx.intValue = (actionIdx.intValue + step).coerceIn(0, 2)
                            FocusZone.TopBar -> topIdx.intValue = (topIdx.intValue + step).coerceIn(0, topActions.lastIndex)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> when (zone.value) {
                        // OK on the strip plays the focused movie, the same as the play action.
                        FocusZone.Strip -> current?.let(play)
                        FocusZone.Actions -> when (actionIdx.intValue) {
                            0 -> current?.let(play)
                            1 -> current?.let(toggleFavorite)
                            else -> refresh()
                        }
                        // topIdx stays inside topActions because every move clamps it.
                        FocusZone.TopBar -> onTopAction(topActions[topIdx.intValue])
                    }
                    else -> return@onPreviewKeyEvent false
                }
                // Handled keys are consumed. Key-up events and unhandled keys, such as back,
                // return false and travel on.
                true
            },
    ) {
        // Drawn first in the Box, so the column below lies over the focused movie's backdrop.
        state.focusedBackdropUrl?.let { url ->
            AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
        // From top to bottom: the top bar, the info panel taking the remaining height through
        // weight(1f), then the 190dp poster strip.
        Column(Modifier.fillMaxSize().padding(vertical = 24.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 36.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The title takes the spare width, pushing the chips to the row's end.
                Text(
                    mood.titleFa,
                    color = mood.palette.accent,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Yekanbakh,
                    modifier = Modifier.weight(1f),
                )
                // A chip is highlighted only when the top bar is the active zone and its index
                // matches. It also reacts to a click.
                topActions.forEachIndexed { i, action ->
                    TopBarChip(action, zone.value == FocusZone.TopBar && topIdx.intValue == i, mood) { onTopAction(action) }
                }
            }
            Spacer(Modifier.height(16.dp))
            Box(Modifier.weight(1f)) {
                if (movies.isEmpty()) {
                    Text(
                        "در این دسته فیلمی ثبت نشده است.",
                        color = Color.White,
                        fontFamily = AppFonts.Yekanbakh,
                        modifier = Modifier.padding(start = 36.dp),
                    )
                } else {
                    // Compared by id. A null id never matches, so a movie without one never shows
                    // as a favourite.
                    val isFav = favorites.any { it.id != null && it.id == current?.id }
                    val content = MoviesListItemContent(
                        movies, state.focusedMovieDetails, state.isFocusedDetailsLoading,
                        movieIdx, mood, isFav, zone, actionIdx,
                    )
                    // The info panel animates whenever movieIdx changes, with
                    // IndexContentTransform choosing the transition.
                    AnimatedContent(
                        targetState = movieIdx.intValue,
                        transitionSpec = IndexContentTransform,
                        label = "movie_info",
                    ) { index -> content(this, index) }
                }
            }
            val posters = PosterItemContent(movies, mood, zone, movieIdx)
            LazyRow(
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth().height(190.dp).padding(horizontal = 36.dp),
            ) {
                // Items are keyed by movie id, falling back to the index for a movie without one.
                items(
                    count = movies.size,
                    key = IndexedItemKey({ i, m: ContentSummaryDto -> m.id ?: i }, movies),
                    contentType = IndexedItemType(movies),
                ) { index -> posters(this, index) }
            }
        }
    }
}

private val TopNavAction.label: String
    get() = when (this) {
        TopNavAction.Search -> "جستجو"
        TopNavAction.Auth -> "حساب کاربری"
        TopNavAction.Favorites -> "علاقه‌مندی‌ها"
    }

/**
 * A top-bar chip: accent fill with black text when selected, a faint white fill otherwise, and
 * clickable in both states.
 */
@Composable
internal fun TopBarChip(action: TopNavAction, selected: Boolean, mood: Mood, onClick: () -> Unit) {
    Text(
        action.label,
        color = if (selected) Color.Black else Color.White,
        fontSize = 13.sp,
        fontFamily = AppFonts.Yekanbakh,
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) mood.palette.accent else Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/**
 * Live search: the query goes to updateSearchQuery on every change, Done runs runSearch, and
 * each result shows its details when focused and plays when chosen.
 */
@Composable
internal fun SearchScreen(state: TvUiState, viewModel: TvAppViewModel) {
    val results by viewModel.searchResults.collectAsState()
    val isLoading by viewModel.isSearchLoading.collectAsState()
    val mood = state.selectedMood
    val focus = remember(viewModel) { TvAppMovieFocusedAction(viewModel) }
    val play = remember(viewModel) { SearchPlayMovieAction(viewModel) }
    val fieldFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // The text field takes focus as soon as the screen opens.
    LaunchedEffect(Unit) { fieldFocus.requestFocus() }

    Column(Modifier.fillMaxSize().background(mood.palette.background).padding(36.dp)) {
        // Down leaves the field for the results (the field itself takes arrow keys for its cursor).
        Box(
            Modifier.width(420.dp).onPreviewKeyEvent { event ->
                val down = event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                // The key is consumed only on a DOWN press where moveFocus found a target;
                // otherwise the field receives it.
                down && event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && focusManager.moveFocus(FocusDirection.Down)
            },
        ) {
            OtpSingleField(
                value = state.searchQuery,
                onValueChange = remember(viewModel) { SearchQueryChangeHandler(viewModel) },
                placeholder = "نام فیلم را بنویسید (دست‌کم ۳ حرف)",
                imeAction = androidx.compose.ui.text.input.ImeAction.Done,
                focusRequester = fieldFocus,
                onDone = remember(viewModel) { RunSearchAction(viewModel) },
            )
        }
        Spacer(Modifier.height(20.dp))
        // The spinner sits above the row while isSearchLoading is true, and the current results
        // stay drawn below it.
        if (isLoading) CircularProgressIndicator(color = mood.palette.accent)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keyed by id, or by index for a result without one.
            items(count = results.size, key = IndexedItemKey({ i, m: ContentSummaryDto -> m.id ?: i }, results)) { index ->
                val movie = results[index]
                // Remembered inside the item, so each result tracks its own focus, and PosterCard
                // draws the highlight from it.
                var focused by remember { mutableStateOf(false) }
                Box(
                    Modifier
                        .onFocusChanged {
                            focused = it.isFocused
                            // Gaining focus hands the result to the focused action. Losing focus
                            // only clears the highlight.
                            if (it.isFocused) focus(movie)
                        }
                        .clickable { play(movie) }
                        .testTag("search_result"),
                ) { PosterCard(dto = movie, selected = focused, accent = mood.palette.accent) }
            }
        }
        // Shows the title and up to three lines of description of state.focusedMovieDetails
        // whenever it is non-null.
        state.focusedMovieDetails?.let { details ->
            Spacer(Modifier.height(16.dp))
            Text(details.title.cleanTitle(), color = Color.White, fontSize = 20.sp, fontFamily = AppFonts.Yekanbakh)
            details.description?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, fontFamily = AppFonts.Yekanbakh, maxLines = 3) }
        }
    }
}

/**
 * Signed in: the profile with its subscription state, sign out, and the plans to buy a
 * subscription while none is active.
 */
@Composable
internal fun ProfileScreen(state: TvUiState, viewModel: TvAppViewModel) {
    val mood = state.selectedMood
    val subVm = viewModel.subscriptionViewModel
    val subState by subVm.uiState.collectAsState()
    val profile = state.profileData
    val logout = remember(viewModel) { LogoutAction(viewModel) }
    // True once the purchase state is Success. It drives the profile reload and decides which back
    // action the plans receive.
    val purchased = subState.purchaseState is SubPurchaseState.Success
    val backFromPlans = remember(subVm, viewModel) { ResetPurchaseAndNavigateBackAction(subVm, viewModel) }

    // Runs once on entry: loads the profile, then builds and invokes LoadPlansRef for subVm.
    LaunchedEffect(Unit) {
        viewModel.loadProfile()
        LoadPlansRef(subVm)()
    }
    // A purchase that turned the subscription active refreshes the profile; the success screen's
    // button then takes the user back to the moods (onSubscriptionPurchased).
    LaunchedEffect(purchased) { if (purchased) viewModel.loadProfile() }
    // Leaving the screen ends a purchase in progress: its countdown and polling stop.
    DisposableEffect(subVm) { onDispose(ResetPurchaseRef(subVm)) }

    // The profile stands above the plans, which need the screen's whole width (a 960dp TV shows
    // four cards only so); the page scrolls to the focused card.
    BoxWithConstraints(Modifier.fillMaxSize().background(mood.palette.background)) {
        // Inside verticalScroll the height is unbounded, so the plans need this fixed page height
        // taken from the outer constraints.
        val pageHeight = maxHeight
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Row(
                Modifier.fillMaxWidth().background(mood.palette.elevated).padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A spinner while loading, otherwise the error text when there is one. The profile
                // fields below show in either case whenever profileData is present.
                when {
                    state.isProfileLoading -> CircularProgressIndicator(color = mood.palette.accent)
                    state.profileError != null -> Text(state.profileError, color = Color(0xFFFF8A80), fontFamily = AppFonts.Yekanbakh)
                }
                // The name falls back to the username, then to an empty text.
                profile?.let { p ->
                    Text(p.name ?: p.username ?: "", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh)
                    p.mobile?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontFamily = AppFonts.Yekanbakh) }
                    val sub = p.subscription
                    // isActive is called on a subscription that may be null, so it is an extension
                    // that accepts a null receiver.
                    Text(
                        if (sub.isActive()) "اشتراک فعال — ${sub?.daysLeft} روز مانده" else "اشتراک فعال ندارید",
                        color = if (sub.isActive()) Color(0xFF8CE99A) else Color(0xFFFFC078),
                        fontFamily = AppFonts.Yekanbakh,
                        modifier = Modifier.testTag("subscription_state"),
                    )
                }
                // The spacer takes the free width, pushing the sign-out button to the row's end.
                Spacer(Modifier.weight(1f))
                // Hidden while a purchase is under way: the focus that the chosen plan's card leaves
                // would land on it, and OK on the QR page would sign the user out.
                if (subState.purchaseState is SubPurchaseState.Idle) TvButton("خروج از حساب", mood.palette.accent, logout)
            }
            // Plans show while no subscription is active. They stay after a purchase even once the
            // reloaded profile reports it active, so the success screen remains.
            if (profile != null && (purchased || !profile.subscription.isActive())) {
                Box(Modifier.height(pageHeight)) {
                    // After a purchase, back goes to onSubscriptionPurchased; otherwise it goes to
                    // backFromPlans.
                    SubscriptionScreen(mood = mood, onBack = if (purchased) viewModel::onSubscriptionPurchased else backFromPlans, vm = subVm)
                }
            }
        }
    }
}

/**
 * Drops the release of a key whose press went elsewhere. When [content] opens, or the focused
 * button of it goes away, the focus falls on its first button, and the release of the OK press
 * that did it would click that button.
 */
@Composable
private fun DropEarlierRelease(content: @Composable () -> Unit) {
    // Key codes pressed while this content is in place. The set is cleared on every focus event
    // inside it.
    val pressed = remember { mutableSetOf<Long>() }
    Box(
        Modifier
            .onFocusEvent { pressed.clear() }
            .onPreviewKeyEvent { event ->
                when (event.type) {
                    // A press is recorded and still passed on.
                    KeyEventType.KeyDown -> { pressed += event.key.keyCode; false }
                    // A release is consumed when its press is not in the set. For example, when OK
                    // pressed elsewhere opens this content, its later release is dropped. A press
                    // and release both seen here pass through.
                    KeyEventType.KeyUp -> !pressed.remove(event.key.keyCode)
                    else -> false
                }
            },
    ) { content() }
}

/** Shown when play finds no active subscription: go buy one, or close. */
@Composable
internal fun SubscriptionWall(mood: Mood, viewModel: TvAppViewModel) = DropEarlierRelease {
    val buyFocus = remember { FocusRequester() }
    // The buy button takes focus as soon as the wall opens.
    LaunchedEffect(Unit) { buyFocus.requestFocus() }
    // The dimmed backdrop is clickable with a no-op, so pointer clicks stop here instead of
    // reaching the screen beneath.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.75f)).clickable(onClick = SubscriptionWallNoOp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.clip(RoundedCornerShape(18.dp)).background(mood.palette.elevated).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("برای تماشا اشتراک فعال لازم است", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.Yekanbakh)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TvButton("خرید اشتراک", mood.palette.accent, remember(viewModel) { TvAppGoToBuySubscriptionAction(viewModel) }, Modifier.focusRequester(buyFocus))
                TvButton("بستن", mood.palette.accent, remember(viewModel) { TvAppDismissSubscriptionWallAction(viewModel) })
            }
        }
    }
}
