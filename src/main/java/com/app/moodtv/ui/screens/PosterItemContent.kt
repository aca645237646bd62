/*
 * Draws one poster of a lazy strip for each index. The item content reads the item list, the
 * current focus zone and the selected movie index, then passes the card its poster, a selection
 * flag and the mood's accent colour. Because zone and movieIdx are Compose state, changing either
 * one recomposes the cards, so the highlight follows focus.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.ui.model.Mood

internal class PosterItemContent(val items: List<ContentSummaryDto>, val mood: Mood, val zone: MutableState<FocusZone>, val movieIdx: MutableIntState) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        PosterCard(
            dto = items[index],
            selected = (zone.value == FocusZone.Strip && index == movieIdx.intValue),
            accent = mood.palette.accent,
        )
    }
}

// One poster of the strip; a selected poster gets an accent border and is drawn larger.
@Composable
internal fun PosterCard(dto: ContentSummaryDto, selected: Boolean, accent: Color) {
    // Scaling only changes drawing, so a selected card keeps its 120 dp by 180 dp slot and
    // overlaps its neighbours.
    Box(
        modifier = Modifier
            .scale(if (selected) 1.08f else 1f)
            .width(120.dp)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(10.dp))
            .border(if (selected) 2.5.dp else 0.dp, if (selected) accent else Color.Transparent, RoundedCornerShape(10.dp))
            .background(Color.DarkGray),
    ) {
        AsyncImage(
            model = dto.poster,
            contentDescription = dto.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
