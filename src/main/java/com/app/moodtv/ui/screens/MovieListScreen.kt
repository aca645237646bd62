/*
 * Shows the movies for one mood as a TV browse screen: a crossfading backdrop and detail panel for
 * the focused movie, a row of action buttons, and a horizontal poster row along the bottom. The
 * movie list, focused index, loading flag and error come from the view model's uiState. The screen
 * itself keeps only which section has focus (poster row or action buttons) and which button is
 * selected. D-pad input is read on the root Box by handleKey, which moves the focused index
 * through the view model, cycles the local button index, or triggers selection, favorite,
 * watchlist and rate calls. MoviePosterCard and the private helpers below only draw from the
 * values passed to them.
 */
package com.app.moodtv.ui.screens

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.app.moodtv.data.remote.AppServiceLocator
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.model.Movie
import com.app.moodtv.ui.viewmodel.MovieListViewModel
import kotlinx.coroutines.launch

@Composable
fun MovieListScreen(
    mood: Mood,
    onMovieSelected: (Movie) -> Unit,
    onBack: () -> Unit
) {
    // The view model is built by a factory that receives the repository from AppServiceLocator,
    // because MovieListViewModel takes it as a constructor argument.
    val viewModel: MovieListViewModel = viewModel(
        factory = MovieListViewModel.Factory(AppServiceLocator.movieRepository)
    )

    // The effect is keyed on mood, so it reruns and reloads the list whenever a different mood is
    // passed in, and not on every recomposition.
    LaunchedEffect(mood) { viewModel.loadMovies(mood) }

    val uiState by viewModel.uiState.collectAsState()
    val movies = uiState.movies
    val focusedIndex = uiState.focusedIndex
    // getOrNull returns null instead of throwing when the list is empty or the index is out of
    // range, so every later use checks for null.
    val focusedMovie = movies.getOrNull(focusedIndex)

    // Which section receives left, right and enter keys. The screen starts on the poster row.
    var focusSection by remember { mutableStateOf(ListFocusSection.MovieRow) }
    // Selected action button, from 0 to 4, in the same order as the buttons in ActionButtons: 0
    // watch, 1 favorite, 2 watchlist, 3 rate, 4 more. It is kept when focus moves to the poster
    // row and back.
    var actionIndex by remember { mutableIntStateOf(0) }

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    
    // Keyed on Unit, so focus is requested only once, on first composition. Without focus the root
    // Box would receive no key events and handleKey would never run.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // Reruns on each focus change to keep the focused poster scrolled into view. The scroll runs
    // as a child of the remembered scope rather than the effect's own scope, so restarting the
    // effect does not cancel a scroll already in progress.
    LaunchedEffect(focusedIndex) {
        if (movies.isNotEmpty()) {
            coroutineScope.launch {
                listState.scrollToItem(focusedIndex)
            }
        }
    }

    // چیدمان راست‌به‌چپ: کلید چپ به مورد بعدی و کلید راست به مورد قبلی می‌رود
    fun handleKey(keyEvent: AndroidKeyEvent): Boolean {
        // Only key-down events are handled, and key-ups return false so they pass through. A held
        // key sends repeated key-downs, which keeps moving the focus.
        if (keyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (keyEvent.keyCode) {
            // Up and Down only switch the section. They neither change the focused movie nor reset
            // actionIndex.
            AndroidKeyEvent.KEYCODE_DPAD_UP          -> { focusSection = ListFocusSection.ActionButtons; true }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN        -> { focusSection = ListFocusSection.MovieRow; true }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT        -> {
                when (focusSection) {
                    // The index is not bounded here. Any limit at either end of the list depends
                    // on setFocusedIndex.
                    ListFocusSection.MovieRow -> viewModel.setFocusedIndex(focusedIndex + 1)
                    // Wraps around. For example, from 4, (4 + 1) % 5 = 0.
                    ListFocusSection.ActionButtons -> actionIndex = (actionIndex + 1) % 5
                    else -> Unit
                }
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT       -> {
                when (focusSection) {
                    ListFocusSection.MovieRow -> viewModel.setFocusedIndex(focusedIndex - 1)
                    // The + 5 keeps the value non-negative before the modulo. From 0, (0 - 1 + 5)
                    // % 5 = 4, whereas (0 - 1) % 5 would give -1.
                    ListFocusSection.ActionButtons -> actionIndex = (actionIndex - 1 + 5) % 5
                    else -> Unit
                }
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                // With no focused movie, nothing happens, but the key is still reported as
                // handled.
                if (focusedMovie != null) when (focusSection) {
                    ListFocusSection.MovieRow -> onMovieSelected(focusedMovie)
                    // These indices must match the button order in ActionButtons. Watch (0) and
                    // more (4) both open the movie.
                    ListFocusSection.ActionButtons -> when (actionIndex) {
                        0 -> onMovieSelected(focusedMovie)
                        1 -> viewModel.toggleFavorite(focusedMovie.id)
                        2 -> viewModel.toggleWatchlist(focusedMovie.id)
                        3 -> viewModel.toggleRated(focusedMovie.id)
                        4 -> onMovieSelected(focusedMovie)
                    }
                }
                true
            }
            // Back is always consumed here, so it does not fall through to other key handlers.
            AndroidKeyEvent.KEYCODE_BACK             -> { onBack(); true }
            else -> false
        }
    }

    // focusRequester comes before focusable in the chain, so the request reaches this Box's focus
    // target. The preview handler sees each key before any child could react to it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(mood.palette.background)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { handleKey(it.nativeKeyEvent) }
    ) {
        // بک‌دراپ فیلم انتخاب‌شده
        AnimatedContent(
            targetState = focusedMovie?.backdropUrl ?: focusedMovie?.posterUrl,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "backdrop"
        ) { bgUrl ->
            AsyncImage(
                model = bgUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // گرادینت برای خوانایی بهتر متن روی بک‌دراپ
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.0f to mood.palette.background.copy(alpha = 0.55f),
                    0.30f to mood.palette.background.copy(alpha = 0.40f),
                    0.55f to mood.palette.background.copy(alpha = 0.70f),
                    0.80f to mood.palette.background.copy(alpha = 0.92f),
                    1.00f to mood.palette.background
                )
            )
        )

        // Loading takes priority over an error, and an error over content. When neither applies
        // and the list is empty, only the backdrop and gradient are drawn.
        if (uiState.isLoading) {
            CircularProgressIndicator(
                color = mood.palette.accent,
                modifier = Modifier.align(Alignment.Center)
            )
        } else if (uiState.error != null) {
            // The error value is inserted into the text as is, after a Persian label.
            Text(
                text = "خطا: ${uiState.error}",
                color = Color.White.copy(alpha = 0.7f),
                modifier = Modifier.align(Alignment.Center)
            )
        } else if (focusedMovie != null) {
            // متن فیلم
            AnimatedContent(
                targetState = focusedIndex,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth(0.55f)
                    .padding(start = 48.dp, top = 40.dp),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "info"
            ) { index ->
                val movie = movies.getOrNull(index) ?: return@AnimatedContent
                // The panel is keyed on the index, not on the movie. Toggling favorite, watchlist
                // or rated therefore updates the panel in place without a crossfade. During a
                // fade-out, getOrNull skips an old index that the list no longer contains.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // عنوان
                    Text(
                        movie.title,
                        color = Color.White,
                        fontSize = 42.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 48.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(10.dp))

                    // ردیف اطلاعات فنی (مدت زمان • سال • رده سنی • 1080p)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        MetaText(movie.formattedRuntime)
                        DotDivider()
                        MetaText(movie.year)
                        // The certification badge is hidden when the value is blank or exactly
                        // "NR".
                        if (movie.certification.isNotBlank() && movie.certification != "NR") {
                            RatingBadge(movie.certification)
                        }
                        // This quality label is a fixed string, the same for every movie.
                        MetaText("1080p") // نمایش کیفیت استاندارد
                    }

                    Spacer(modifier = Modifier.height(6.dp))

                    // ژانر فیلم
                    if (movie.genres.isNotEmpty()) {
                        // At most three genres are shown. For example, Drama, Crime, Thriller,
                        // Mystery becomes "Drama · Crime · Thriller".
                        Text(
                            text = movie.genres.take(3).joinToString(" · "),
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 14.sp
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // امتیاز
                    ScoreChip(movie.formattedVote, mood.palette.accent, mood.palette.elevated)

                    Spacer(modifier = Modifier.height(10.dp))

                    // خلاصه داستان (۳ خط)
                    Text(
                        movie.overview,
                        color = Color.White.copy(alpha = 0.72f),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 480.dp)
                    )

                    Spacer(modifier = Modifier.height(18.dp))

                    // ردیف دکمه‌های کنترل و اکشن (Watch, Favorite, Watchlist, Rate, More)
                    ActionButtons(
                        movie = movie,
                        focusSection = focusSection,
                        actionIndex = actionIndex,
                        accent = mood.palette.accent,
                        onWatch = { onMovieSelected(movie) },
                        onFavorite = { viewModel.toggleFavorite(movie.id) },
                        onWatchlist = { viewModel.toggleWatchlist(movie.id) },
                        onRate = { viewModel.toggleRated(movie.id) },
                        onMore = { onMovieSelected(movie) }
                    )
                }
            }

            // لیست افقی فیلم‌ها به‌صورت پوستر در پایین
            LazyRow(
                state = listState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(horizontal = 120.dp)
            ) {
                // A poster is highlighted only while the row section has focus. Moving up to the
                // buttons removes the ring and scale from every poster.
                itemsIndexed(movies) { index, movie ->
                    MoviePosterCard(
                        movie = movie,
                        isFocused = index == focusedIndex && focusSection == ListFocusSection.MovieRow,
                        accent = mood.palette.accent
                    )
                }
            }
        }
    }
}

@Composable
internal fun MoviePosterCard(
    movie: Movie,
    isFocused: Boolean,
    accent: Color
) {
    // Scaling is applied in drawing only, not in layout. A focused poster at 110% spills into the
    // 12.dp gap around it instead of pushing its neighbours aside.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.10f else 0.92f,
        animationSpec = tween(200),
        label = "psc"
    )
    // A zero width still draws a hairline, so the border turns transparent there; unfocused
    // posters keep the same modifier chain for the animation.
    val border by animateDpAsState(
        targetValue = if (isFocused) 2.5.dp else 0.dp,
        animationSpec = tween(200),
        label = "bw"
    )

    // The 2:3 ratio on a 120.dp width gives a 180.dp-tall card. The border comes after clip, so it
    // is drawn inside the rounded shape. The dark gray background shows while the poster loads or
    // if it fails.
    Box(
        modifier = Modifier
            .scale(scale)
            .width(120.dp)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(10.dp))
            .border(border, if (border > 0.dp) accent else Color.Transparent, RoundedCornerShape(10.dp))
            .background(Color.DarkGray)
    ) {
        // The image fills the whole card. The title bar declared next is drawn on top of it.
        AsyncImage(
            model = movie.posterUrl,
            contentDescription = movie.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // نوار تیره پایین با عنوان کوتاه
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                .padding(6.dp)
        ) {
            Text(
                text = movie.title,
                color = Color.White,
                fontSize = 10.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun ActionButtons(
    movie: Movie,
    focusSection: ListFocusSection,
    actionIndex: Int,
    accent: Color,
    onWatch: () -> Unit,
    onFavorite: () -> Unit,
    onWatchlist: () -> Unit,
    onRate: () -> Unit,
    onMore: () -> Unit
) {
    // Local holder for one button's icon, label, toggled state and action. The first entry is
    // built but never drawn from the list, because the watch button is drawn separately below.
    data class Btn(val icon: ImageVector, val label: String, val toggled: Boolean, val action: () -> Unit)

    // Each toggle button picks its filled or outline icon from the same flag that sets its toggled
    // state.
    val buttons = listOf(
        Btn(Icons.Default.PlayArrow,      "تماشا",       false,                 onWatch),
        Btn(if (movie.isFavorited) Icons.Default.Favorite else Icons.Default.FavoriteBorder, "علاقه\u200cمندی", movie.isFavorited, onFavorite),
        Btn(if (movie.isInWatchlist) Icons.Default.BookmarkAdded else Icons.Default.BookmarkBorder, "بعداً", movie.isInWatchlist, onWatchlist),
        Btn(if (movie.isRated) Icons.Default.Star else Icons.Default.StarBorder, "امتیاز",   movie.isRated,          onRate),
        Btn(Icons.Default.MoreHoriz,      "بیشتر",       false,                 onMore)
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment     = Alignment.Top
    ) {
        // دکمه Watch (بزرگ‌تر)
        val watchScale by animateFloatAsState(
            targetValue = if (focusSection == ListFocusSection.ActionButtons && actionIndex == 0) 1.06f else 1.0f,
            animationSpec = tween(160), label = "ws"
        )
        /**
         * The watch button shows focus by switching to the accent fill with black content, and by
         * the 1.06 scale above.
         */
        Row(
            modifier = Modifier
                .scale(watchScale)
                .clip(RoundedCornerShape(50.dp))
                .background(if (focusSection == ListFocusSection.ActionButtons && actionIndex == 0) accent else Color.White.copy(alpha=0.2f))
                .padding(horizontal = 22.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (focusSection == ListFocusSection.ActionButtons && actionIndex == 0) Color.Black else Color.White)
            Text("تماشا", color = if (focusSection == ListFocusSection.ActionButtons && actionIndex == 0) Color.Black else Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

        // دکمه‌های کوچک (آیکون)
        buttons.drop(1).forEachIndexed { index, btn ->
            val focused = focusSection == ListFocusSection.ActionButtons && actionIndex == index + 1

            // drop(1) shifts positions down by one, so index + 1 maps back onto actionIndex 1 to
            // 4. The same offset keeps each animation label unique.
            val btnScale by animateFloatAsState(
                targetValue = if (focused) 1.10f else 1.00f,
                animationSpec = tween(160), label = "bs${index + 1}"
            )
            Box(
                modifier = Modifier
                    .scale(btnScale)
                    .size(46.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(when {
                        // Focus takes precedence over the toggled state, so a selected button that
                        // is also toggled shows the 20% accent fill.
                        focused -> accent.copy(alpha = 0.20f)
                        btn.toggled -> accent.copy(alpha = 0.15f)
                        else -> Color.White.copy(alpha = 0.12f)
                    })
                    .border(
                        1.dp,
                        when { focused -> accent; btn.toggled -> accent.copy(alpha = 0.6f); else -> Color.White.copy(alpha = 0.15f) },
                        RoundedCornerShape(14.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon uses the accent colour when the button is selected or toggled,
                // otherwise translucent white.
                Icon(
                    imageVector        = btn.icon,
                    contentDescription = btn.label,
                    tint               = when { focused || btn.toggled -> accent; else -> Color.White.copy(alpha = 0.8f) },
                    modifier           = Modifier.size(22.dp)
                )
            }
        }
    }
}

@Composable
private fun MetaText(text: String) {
    // Shared style for the runtime, year and quality items in the metadata row.
    Text(text, color = Color.White.copy(alpha = 0.80f), fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

@Composable private fun DotDivider() {
    // Translucent dot placed between runtime and year.
    Text("•", color = Color.White.copy(alpha = 0.40f), fontSize = 12.sp)
}

@Composable
private fun RatingBadge(rating: String) {
    // Small outlined box for the age rating, shown only when the caller's check passes.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.White.copy(alpha = 0.15f))
            .border(1.dp, Color.White.copy(alpha = 0.30f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(rating, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ScoreChip(label: String, tint: Color, bgColor: Color) {
    // The chip background is the passed colour at 70% alpha, so the backdrop shows through behind
    // it.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor.copy(alpha = 0.70f))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
        // The label is drawn in the accent colour, followed by a dimmer "/ 10" suffix. A label of
        // "7.8", for example, reads "7.8 / 10".
        Text(label, color = tint, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("/ 10", color = Color.White.copy(alpha = 0.50f), fontSize = 12.sp)
    }
}
