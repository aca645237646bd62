/*
 * Gives AnimatedContent over SubPurchaseState the same crossfade for every state change, and
 * ignores the scope argument.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import com.app.moodtv.ui.viewmodel.SubPurchaseState

internal object SubPurchaseTransition : (AnimatedContentTransitionScope<SubPurchaseState>) -> ContentTransform {
    override fun invoke(animatedContent: AnimatedContentTransitionScope<SubPurchaseState>): ContentTransform {
        // Both fades run together: new content fades in over 300 ms and old content fades out over
        // 200 ms, so the old content is gone 100 ms sooner.
        return fadeIn(animationSpec = tween(300), initialAlpha = 0f)
            .togetherWith(fadeOut(animationSpec = tween(200), targetAlpha = 0f))
    }
}
