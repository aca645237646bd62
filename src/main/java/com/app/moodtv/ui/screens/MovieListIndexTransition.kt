/*
 * Builds the content transform for animated content keyed by an Int index: incoming content fades
 * in over 350 ms while outgoing content fades out over 250 ms, both together.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

data object MovieListIndexTransition : Function1<AnimatedContentTransitionScope<Int>, ContentTransform> {
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform = fadeIn(animationSpec = tween(350)) togetherWith fadeOut(animationSpec = tween(250))
    
}
