/*
 * Draws the text side of one movie page in a list, showing one entry by its index. The class holds
 * the movie list, the detailed record for the focused movie, a loading flag and three mutable
 * focus values shared with the caller. Its invoke method picks the summary at the index and uses
 * the detailed record only when it belongs to that movie. It then stacks the title, meta chips, up
 * to three genres, the IMDb score, then either a spinner or the description and credits, and
 * finally the action row. Reading the shared states during composition makes the panel recompose
 * when the caller changes focus. The small composables below each draw one styled label with the
 * app font.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.cleanTitle
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.theme.AppFonts

/**
 * One instance carries everything one page needs. The list, the details and the flags are fixed
 * values, while movieIdx, zone and actionIdx are state objects the caller owns and writes; this
 * class only reads them.
 */
internal class MoviesListItemContent(
    private val movies: List<ContentSummaryDto>,
    private val focusedMovieDetails: MovieDetailsDto?,
    private val isFocusedDetailsLoading: Boolean,
    private val movieIdx: MutableIntState,
    private val mood: Mood,
    private val isFav: Boolean,
    private val zone: MutableState<FocusZone>,
    private val actionIdx: MutableIntState,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, index: Int) {
        // getOrNull gives null for an index outside the list, for example index 5 with three
        // movies. Every later read then goes through a null-safe chain, so the blank checks hide
        // the chips, badges and pills instead of throwing.
        val movie = movies.getOrNull(index)
        // Only show expanded details for the focused movie, and only once they are its own (the
        // previous movie's details stay in place until the new ones arrive).
        val dto = if (index == movieIdx.intValue && focusedMovieDetails?.id == movie?.id) focusedMovieDetails else null
        // The spinner is tied only to the focused index, not to an id match. For example, with
        // movieIdx at 2 and loading true, page 1 shows no spinner and page 2 does, even though its
        // dto is still null.
        val isLoading = isFocusedDetailsLoading && (index == movieIdx.intValue)

        // The column takes half the width, with leading padding, so the text fills only the start
        // half of the screen.
        Column(
            modifier = Modifier
                .fillMaxWidth(fraction = 0.5f)
                .padding(start = 36.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Movie title ──
            Text(
                text = movie?.title.cleanTitle(),
                color = Color.White,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                fontFamily = AppFonts.Yekanbakh,
                lineHeight = 42.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.99f),
                        offset = Offset(2f, 3f),
                        blurRadius = 12f,
                    ),
                ),
            )
            Spacer(modifier = Modifier.height(10.dp))

            // ── Meta chips ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // From dto when available, fall back to base movie summary
                val metaRuntime = dto?.duration ?: movie?.duration ?: movie?.runtime
                val metaYear = dto?.year ?: movie?.year
                val metaCountry = dto?.country ?: movie?.country
                // The age rating comes only from the summary; the detailed record is never
                // consulted for it.
                val age = movie?.age

                // Chips keep a fixed order: runtime, year, country, then age. Runtime and year are
                // filled, country is outlined only, and any blank value is skipped without leaving
                // a gap.
                if (!metaRuntime.isNullOrBlank()) MetaChip(metaRuntime, filled = true)
                if (!metaYear.isNullOrBlank()) MetaChip(metaYear, filled = true)
                if (!metaCountry.isNullOrBlank()) MetaChip(metaCountry, filled = false)
                if (!age.isNullOrBlank()) AgeBadge(age)
            }

            Spacer(modifier = Modifier.height(8.dp))

            // ── Genre pills ──
            val genres = dto?.genre ?: movie?.genre
            // An empty list counts the same as null, so the row and its trailing spacer are both
            // left out. At most the first three genres are shown, so a five-genre list shows only
            // its first three.
            if (!genres.isNullOrEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    genres.take(3).forEach { g -> GenrePill(g) }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }

            // ── IMDb badge ──
            val imdb = dto?.imdb ?: movie?.imdb
            // A lone "-" is treated as no score, so neither the badge nor the pill is drawn.
            if (!imdb.isNullOrBlank() && imdb != "-") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ImdbBadge()
                    // The pill takes its colour from the current mood, so it changes with the mood
                    // while the IMDb badge stays the same.
                    ScorePill(score = imdb, accent = mood.palette.accent)
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // ── Loading spinner / description / credits ──
            if (isLoading) {
                Spacer(modifier = Modifier.height(4.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = mood.palette.accent,
                    strokeWidth = 2.dp,
                )
            } else if (dto != null) {
                // Description
                val desc = dto.description
                if (!desc.isNullOrBlank()) {
                    Text(
                        text = desc,
                        modifier = Modifier.widthIn(max = 460.dp),
                        color = Color.White.copy(alpha = 0.82f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = AppFonts.Yekanbakh,
                        lineHeight = 22.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = TextStyle(
                            shadow = Shadow(
                                color = Color.Black.copy(alpha = 0.98f),
                                offset = Offset(1f, 2f),
                                blurRadius = 8f,
                            ),
                        ),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // Director + Actors
                val director = dto.director
                val actors = dto.actors
                // The credits box appears when at least one of the two values is non-blank. The
                // divider inside it appears only when both are, so a single credit has no stray
                // line.
                if (!director.isNullOrBlank() || !actors.isNullOrBlank()) {
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.Black.copy(alpha = 0.35f))
                            .padding(horizontal = 10.dp, vertical = 8.dp)
                            .widthIn(max = 460.dp),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        if (!director.isNullOrBlank()) CreditLine("کارگردان", director)
                        if (!director.isNullOrBlank() && !actors.isNullOrBlank())
                            Divider(thickness = 0.5.dp, color = Color.White.copy(alpha = 0.1f))
                        if (!actors.isNullOrBlank()) CreditLine("بازیگران", actors)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }

            // ── Action row ──
            Spacer(modifier = Modifier.height(20.dp))
            // The action row is drawn on every page, but a button is highlighted only when the
            // shared zone and index select it. Reading zone.value and actionIdx.intValue here
            // subscribes the page to those states.
            ActionRow(
                isFav = isFav,
                accent = mood.palette.accent,
                zone = zone.value,
                actionIdx = actionIdx.intValue,
            )
        }
    }
}

// A meta value (runtime, year, country): filled chips get a light background, the others only an
// outline.
@Composable
internal fun MetaChip(text: String, filled: Boolean) {
    // The border is drawn on every chip, so filled and outlined chips keep the same size and
    // shape. Only the background alpha differs between them.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (filled) Color.White.copy(alpha = 0.16f) else Color.Transparent)
            .border(1.dp, Color.White.copy(alpha = 0.25f), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White.copy(alpha = 0.9f),
        fontSize = 12.sp,
        fontFamily = AppFonts.Yekanbakh,
    )
}

// The age rating as given, e.g. "+13".
@Composable
internal fun AgeBadge(age: String) {
    // The colour is fixed and does not follow the mood palette, so the age rating looks the same
    // under every mood.
    Text(
        text = age,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .border(1.dp, Color(0xFFFF6B6B), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color(0xFFFF6B6B),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.Yekanbakh,
    )
}

/**
 * A 50 dp corner radius is larger than the half-height of a one-line label, so the shape becomes a
 * full pill.
 */
@Composable
internal fun GenrePill(genre: String) {
    Text(
        text = genre,
        modifier = Modifier
            .clip(RoundedCornerShape(50.dp))
            .background(Color.White.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = Color.White.copy(alpha = 0.85f),
        fontSize = 12.sp,
        fontFamily = AppFonts.Yekanbakh,
    )
}

// The fixed IMDb label shown before the score.
@Composable
internal fun ImdbBadge() {
    // No font family is set, so this label uses the default font, unlike the other labels here
    // that use Yekanbakh.
    Text(
        text = "IMDb",
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFFF5C518))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.Black,
        fontSize = 12.sp,
        fontWeight = FontWeight.Black,
    )
}

/**
 * The same accent colour is used for the text at full strength and for the background at 18
 * percent, so the pill reads as a tint of the mood colour.
 */
@Composable
internal fun ScorePill(score: String, accent: Color) {
    Text(
        text = score,
        modifier = Modifier
            .clip(RoundedCornerShape(50.dp))
            .background(accent.copy(alpha = 0.18f))
            .padding(horizontal = 10.dp, vertical = 2.dp),
        color = accent,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.Yekanbakh,
    )
}

// One credit, e.g. "کارگردان: ...", on a single line.
@Composable
internal fun CreditLine(label: String, value: String) {
    // The label is never cut short; only the value is limited to one line with an ellipsis, so
    // long actor lists are cut at the row end.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("$label:", color = Color.White.copy(alpha = 0.55f), fontSize = 12.sp, fontFamily = AppFonts.Yekanbakh)
        Text(
            value,
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 12.sp,
            fontFamily = AppFonts.Yekanbakh,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The action row: 0 play, 1 favourite (its label follows isFav), 2 refresh random. The button at
 * actionIdx is highlighted while the zone is Actions. Display only: keys are handled by the caller.
 */
@Composable
internal fun ActionRow(isFav: Boolean, accent: Color, zone: FocusZone, actionIdx: Int) {
    val labels = listOf(
        "▶ پخش",
        if (isFav) "حذف از علاقه\u200cمندی\u200cها" else "افزودن به علاقه\u200cمندی\u200cها",
        "فیلم\u200cهای تصادفی",
    )
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        labels.forEachIndexed { index, label ->
            val focused = zone == FocusZone.Actions && index == actionIdx
            Text(
                text = label,
                modifier = Modifier
                    .clip(RoundedCornerShape(50.dp))
                    .background(if (focused) accent else Color.White.copy(alpha = 0.15f))
                    .padding(horizontal = 18.dp, vertical = 9.dp),
                color = if (focused) Color.Black else Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.Yekanbakh,
            )
        }
    }
}
