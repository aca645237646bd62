/*
 * Draws the download at a list index as a DownloadCard, highlighted when that index equals the
 * shared focusIdx value.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

class EpisodesItemContent(
    private val items: List<EnrichedDownload>,
    private val accent: Color,
    private val focusIdx: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val enriched = items[index]
        // The label is one-based, so index 0 shows 1; true goes in as the second positional
        // argument.
        DownloadCard(enriched, true, index + 1, index == focusIdx.intValue, accent)
    }
}
