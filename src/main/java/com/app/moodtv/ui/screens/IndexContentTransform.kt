/*
 * Builds the cross-fade used when an animated integer value changes. The new content fades in from
 * fully transparent over 350 ms while the old content fades out over 250 ms, so the outgoing
 * content is gone before the incoming one is fully shown.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith

internal object IndexContentTransform : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<Int>,
    ): ContentTransform {
        return fadeIn(animationSpec = tween(350), initialAlpha = 0f)
            .togetherWith(fadeOut(animationSpec = tween(250), targetAlpha = 0f))
    }
}
