/*
 * Fills a lazy list with one PlanCard per plan and gives card i the requester focusRequesters[i],
 * so that list must be at least as long as plans. Left and right navigation moves focus to the
 * next card over and stops at either end.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.app.moodtv.data.remote.model.PlanDto

internal class PlanListRowBuilder(
    private val plans: List<PlanDto>,
    private val focusRequesters: List<FocusRequester>,
    private val accent: Color,
    private val onBuy: (PlanDto) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.items(
            count = plans.size,
            contentType = { index -> plans[index]; null }
        ) { index ->
            val plan = plans[index]
            PlanCard(
                plan = plan,
                focusRequester = focusRequesters[index],
                accent = accent,
                onSelect = remember(onBuy, plan) { { onBuy(plan) } },
                onNavLeft = {
                    if (index > 0) {
                        try { focusRequesters[index - 1].requestFocus() } catch (_: Exception) {}
                    }
                },
                onNavRight = {
                    if (index < plans.lastIndex) {
                        try { focusRequesters[index + 1].requestFocus() } catch (_: Exception) {}
                    }
                }
            )
        }
    }
}
