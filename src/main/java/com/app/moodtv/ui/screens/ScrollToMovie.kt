/*
 * Animates the strip to the selected movie, clamping its index to the list. For example, index 9
 * with five movies scrolls to item 4.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import com.app.moodtv.data.remote.model.ContentSummaryDto

internal suspend fun scrollToMovie(
    listState: LazyListState,
    movies: List<ContentSummaryDto>,
    movieIdx: MutableIntState,
) {
    listState.animateScrollToItem(movieIdx.intValue.coerceIn(0, movies.lastIndex), -520)
}
