package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates the [LazyListState] to the item at [focusedIndex] with a fixed scroll offset of -400.
 */
internal suspend inline fun scrollToFocusedItem(
    listState: LazyListState,
    focusedIndex: Int,
) {
    // A negative offset stops the item 400 pixels in from the list's start edge instead of flush
    // against it.
    listState.animateScrollToItem(index = focusedIndex, scrollOffset = -400)
}
