package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.model.Mood

/**
 * Draws one poster, highlighted only when it is the current movie and focus is in the strip.
 */
private class PosterItemContent(val items: List<ContentSummaryDto>, val mood: Mood, val zone: MutableState<FocusZone>, val movieIdx: MutableIntState) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        PosterCard(
            dto = item,
            selected = (zone.value == FocusZone.Strip && index == movieIdx.intValue),
            accent = mood.palette.accent,
        )
    }
}
