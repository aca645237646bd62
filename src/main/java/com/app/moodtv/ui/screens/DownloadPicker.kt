/*
 * Lets the user pick one of a movie's download links with the D-pad. Each DownloadItemDto is
 * enriched by parsing quality, year, dubbed and subtitle hints from its quality text and link.
 * pickerModeOf then picks one of four layouts from those hints. One focusable Box reads every key
 * and moves plain integer indices held in remembered state. Only Enter on an item reaches
 * onSelected, which receives the untouched original dto.
 */
package com.app.moodtv.ui.screens

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.moodtv.data.remote.model.DownloadItemDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.cleanTitle
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.theme.AppFonts

/**
 * Matches a standard resolution followed by p, in any case and bounded by non-word characters.
 * "Film.1080P.mkv" gives "1080P", while "10800p" matches nothing.
 */
private val QUALITY = Regex("""\b(2160|1440|1080|720|576|480|360)p\b""", RegexOption.IGNORE_CASE)
/**
 * Matches a standalone four-digit year from 1900 to 2099. "x.2019.720p" gives "2019", but
 * "Film2019" gives nothing, because no word boundary lies before the 2.
 */
private val YEAR = Regex("""\b(19|20)\d{2}\b""")
private val EPISODE = Regex("""S\d{1,2}\s?E\d{1,3}""", RegexOption.IGNORE_CASE)

/** The display fields of a download, read from its quality text and link. */
internal fun DownloadItemDto.enrich(): EnrichedDownload {
    // The quality text and the link are searched as one string; a null one is skipped.
    val text = listOfNotNull(quality, link).joinToString(" ")
    // quality falls back to the raw quality text, or to empty. year stays null without a match. A
    // non-blank subtitle field is enough on its own to set hasSubtitle.
    return EnrichedDownload(
        original = this,
        quality = QUALITY.find(text)?.value ?: quality.orEmpty(),
        year = YEAR.find(text)?.value,
        isDubbed = text.contains("دوبله") || text.contains("dub", ignoreCase = true),
        hasSubtitle = !subtitle.isNullOrBlank() || text.contains("زیرنویس"),
    )
}

/** Episodes when the links name them, groups when dubbed and original sit together. */
internal fun pickerModeOf(items: List<EnrichedDownload>): PickerMode = when {
    // The checks run in order, so a series whose links name episodes shows as episodes even when
    // it mixes dubbed and original links.
    items.any { EPISODE.containsMatchIn(it.original.link.orEmpty()) } -> PickerMode.EPISODES
    items.map { it.isDubbed }.distinct().size > 1 -> PickerMode.GROUPS
    // Three links of one kind give QUALITY and two give PAIR. An empty list also falls through to
    // PAIR.
    items.size > 2 -> PickerMode.QUALITY
    else -> PickerMode.PAIR
}

/**
 * Used both as the group key and as the label of every QUALITY card. A null item counts as
 * original language.
 */
private fun audioLabelOf(item: EnrichedDownload?): String =
    if (item?.isDubbed == true) "دوبله فارسی" else "زبان اصلی"

/**
 * Lists a movie's downloads to choose one to play. LEFT/RIGHT move between them (UP/DOWN between
 * the groups and their downloads), Enter plays the focused one; back closes the picker.
 */
@Composable
internal fun DownloadPicker(
    details: MovieDetailsDto,
    mood: Mood,
    onSelected: (DownloadItemDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered per details, so opening another movie re-parses its downloads while
    // recompositions reuse the list.
    val items = remember(details) { details.downloads.orEmpty().map { it.enrich() } }
    val mode = remember(items) { pickerModeOf(items) }
    // groupBy keeps keys in first-seen order, so the group chips follow the order of the
    // downloads.
    val groups = remember(items) { items.groupBy(::audioLabelOf) }
    val groupNames = groups.keys.toList()
    // These three are also keyed on details, so a new movie starts at the first group, the first
    // item and the group row.
    val focusIdx = remember(details) { mutableIntStateOf(0) }
    val groupIdx = remember(details) { mutableIntStateOf(0) }
    val focusLevel = remember(details) { mutableStateOf("groups") }
    val accent = mood.palette.accent
    val focusRequester = remember { FocusRequester() }
    // In GROUPS mode the cards are the selected group's downloads; otherwise they are all of them.
    // groupIdx starts at 0 and only ever moves through a clamp to groupNames.lastIndex, so
    // getValue always finds its key.
    val current = if (mode == PickerMode.GROUPS) groups.getValue(groupNames[groupIdx.intValue]) else items
    // Focus is requested once on entry, so the key handler below receives the D-pad.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.8f))
            .testTag("picker")
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                // The group row is active only in GROUPS mode. In the other modes UP and DOWN
                // still change focusLevel, but it has no effect.
                val onGroups = mode == PickerMode.GROUPS && focusLevel.value == "groups"
                when (event.nativeKeyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // LEFT moves forward and RIGHT moves back, matching the right-to-left
                        // order of the rows.
                        val step = if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 1 else -1
                        if (onGroups) {
                            // Switching group resets focusIdx to 0, since groups can differ in
                            // length.
                            groupIdx.intValue = (groupIdx.intValue + step).coerceIn(0, groupNames.lastIndex)
                            focusIdx.intValue = 0
                        } else if (current.isNotEmpty()) {
                            // The isNotEmpty guard is needed because coerceIn(0, -1) throws. With
                            // three items, focusIdx 2 plus LEFT gives 3, which is clamped back to
                            // 2.
                            focusIdx.intValue = (focusIdx.intValue + step).coerceIn(0, current.lastIndex)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> focusLevel.value = "items"
                    KeyEvent.KEYCODE_DPAD_UP -> focusLevel.value = "groups"
                    // On the group row, OK only moves down to the items. On an item, getOrNull
                    // skips the call when nothing is there.
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                        if (onGroups) focusLevel.value = "items"
                        else current.getOrNull(focusIdx.intValue)?.let { onSelected(it.original) }
                    else -> return@onPreviewKeyEvent false
                }
                true
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.clip(RoundedCornerShape(18.dp)).background(mood.palette.elevated).padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                details.title.cleanTitle(),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh,
            )
            // An empty list still takes the PAIR branch below, which draws an empty row under this
            // text.
            if (items.isEmpty()) {
                Text("لینک پخش یافت نشد.", color = Color.White, fontFamily = AppFonts.Yekanbakh)
            }
            when (mode) {
                // Each row mode keys its items by index through { i, _ -> i } and hands focusIdx
                // to the item content.
                PickerMode.PAIR -> LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        count = items.size,
                        key = PairItemKey({ i, _ -> i }, items),
                        contentType = PairItemType(items),
                        itemContent = { PairItemContent(items, accent, focusIdx)(this, it) },
                    )
                }
                // A QUALITY list never mixes dubbed and original links, since GROUPS would have
                // been chosen first. The first item's label therefore stands for every card.
                PickerMode.QUALITY -> LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        count = items.size,
                        key = QualityItemKey({ i, _ -> i }, items),
                        contentType = QualityItemType(items),
                        itemContent = { QualityItemContent(items, accent, audioLabelOf(items.firstOrNull()), focusIdx)(this, it) },
                    )
                }
                PickerMode.EPISODES -> LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        count = items.size,
                        key = EpisodesItemKey({ i, _ -> i }, items),
                        contentType = EpisodesItemType(items),
                        itemContent = { EpisodesItemContent(items, accent, focusIdx)(this, it) },
                    )
                }
                PickerMode.GROUPS -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        groupNames.forEachIndexed { i, name ->
                            val selected = i == groupIdx.intValue
                            Text(
                                name,
                                color = if (selected && focusLevel.value == "groups") Color.Black else Color.White,
                                fontFamily = AppFonts.Yekanbakh,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(
                                        when {
                                            // The selected chip is filled while the group row is
                                            // active and dimmed once focus moves down to the
                                            // items.
                                            selected && focusLevel.value == "groups" -> accent
                                            selected -> accent.copy(alpha = 0.35f)
                                            else -> Color.White.copy(alpha = 0.08f)
                                        }
                                    )
                                    .padding(horizontal = 14.dp, vertical = 6.dp),
                            )
                        }
                    }
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        content = GroupsRowContent(current, accent, focusLevel, focusIdx),
                    )
                }
            }
            TvButton("بستن", accent, onDismiss)
        }
    }
}
