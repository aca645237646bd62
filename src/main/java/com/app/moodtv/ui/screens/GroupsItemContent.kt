/*
 * Draws the download at a row index as a DownloadCard with showSeason false and a one-based label.
 * The card is highlighted only while focusLevel is "items" and subFocusIdx points at its index.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class GroupsItemContent(
    private val items: List<EnrichedDownload>,
    private val accent: Color,
    private val focusLevel: MutableState<String>,
    private val subFocusIdx: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Example: with focusLevel "items" and subFocusIdx 2, the third card (label 3) is
        // highlighted; any other focusLevel leaves every card plain.
        DownloadCard(
            item = item,
            showSeason = false,
            epLabel = index + 1,
            // Highlighted only while focus is on the item row
            isFocused = focusLevel.value == "items" && index == subFocusIdx.intValue,
            accent = accent,
        )
    }
}
