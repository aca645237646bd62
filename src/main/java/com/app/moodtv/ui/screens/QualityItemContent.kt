/*
 * Draws the download at a list index as a DownloadCard with showSeason false, giving every card
 * the same audioLabel.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

class QualityItemContent(
    private val items: List<EnrichedDownload>,
    private val accent: Color,
    private val audioLabel: String,
    private val focusIdx: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val enriched = items[index]
        // The highlight follows focusIdx: index 1 with focusIdx 1 is highlighted, and its card is
        // labelled 2.
        DownloadCard(
            item = enriched,
            showSeason = false,
            epLabel = index + 1,
            isFocused = index == focusIdx.intValue,
            accent = accent,
            audioLabel = audioLabel,
        )
    }
}
