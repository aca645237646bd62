/*
 * Draws one tile of the download picker from an EnrichedDownload. A bold header joins epLabel and
 * quality, then the year, size and marks lines follow, each left out when it has nothing to show.
 * The caller decides focus and accent. The tile only swaps its background, border and header
 * colour with isFocused.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.ui.theme.AppFonts

/**
 * One download of the picker: its number (epLabel), quality, size, the year when showSeason is
 * set, dubbed / subtitle marks and the audioLabel when given. Focus only changes the look.
 */
@Composable
internal fun DownloadCard(
    item: EnrichedDownload,
    showSeason: Boolean,
    epLabel: Int,
    isFocused: Boolean,
    accent: Color,
    audioLabel: String? = null,
) {
    // listOfNotNull drops a null audioLabel and each mark whose flag is false. For example, a
    // dubbed item with subtitles and no audioLabel gives the dubbed and subtitle words joined by "
    // · ".
    val marks = listOfNotNull(
        audioLabel,
        "دوبله".takeIf { item.isDubbed },
        "زیرنویس".takeIf { item.hasSubtitle },
    )
    // clip comes before background so the fill takes the rounded shape. widthIn keeps short tiles
    // at least 120dp wide.
    Column(
        modifier = Modifier
            .widthIn(min = 120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isFocused) accent.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f))
            .border(
                if (isFocused) 2.dp else 1.dp,
                if (isFocused) accent else Color.White.copy(alpha = 0.15f),
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // epLabel 3 with quality "1080p" gives "3. 1080p".
        Text(
            "$epLabel. ${item.quality}",
            color = if (isFocused) accent else Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFonts.Yekanbakh,
        )
        // Read into a local so the null-or-blank check and the Text call use the same value; size
        // below is handled the same way.
        val year = item.year
        if (showSeason && !year.isNullOrBlank()) {
            Text(year, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh)
        }
        val size = item.original.size
        if (!size.isNullOrBlank()) {
            Text(size, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh)
        }
        if (marks.isNotEmpty()) {
            Text(marks.joinToString(" · "), color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh)
        }
    }
}
