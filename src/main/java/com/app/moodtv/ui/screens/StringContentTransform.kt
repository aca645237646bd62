/*
 * Builds the cross-fade used when a text value changes. The incoming string fades in from
 * transparent over 500 ms while the outgoing one fades out over 400 ms, slower than the integer
 * transition.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith

internal object StringContentTransform : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<String>,
    ): ContentTransform {
        return fadeIn(animationSpec = tween(500), initialAlpha = 0f)
            .togetherWith(fadeOut(animationSpec = tween(400), targetAlpha = 0f))
    }
}
