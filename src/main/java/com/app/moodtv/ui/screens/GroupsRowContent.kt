/*
 * Adds one card per download in cur to a LazyRow scope, drawing each with GroupsItemContent
 * against the shared focus state.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Fills the row with the downloads of the current group.
internal class GroupsRowContent(
    private val cur: List<EnrichedDownload>,
    private val accent: Color,
    private val focusLevel: MutableState<String>,
    private val subFocusIdx: MutableIntState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // No key is passed, so items are identified by position; inside the lambda, this is the
        // LazyItemScope and it is the index.
        lazyRow.items(
            count = cur.size,
            contentType = GroupsItemType(cur),
            itemContent = { GroupsItemContent(cur, accent, focusLevel, subFocusIdx)(this, it) },
        )
    }
}
