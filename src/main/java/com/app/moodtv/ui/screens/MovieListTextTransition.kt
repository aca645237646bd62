/*
 * Builds the content transform for animated content keyed by a String: new text fades in over 600
 * ms while old text fades out over 400 ms, running together.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

data object MovieListTextTransition : Function1<AnimatedContentTransitionScope<String>, ContentTransform> {
    override fun invoke(scope: AnimatedContentTransitionScope<String>): ContentTransform = fadeIn(animationSpec = tween(600)) togetherWith fadeOut(animationSpec = tween(400))
    
}
