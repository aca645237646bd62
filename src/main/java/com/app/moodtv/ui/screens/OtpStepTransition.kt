/*
 * Builds the single transition used when the displayed OtpStep changes. The incoming content
 * slides in horizontally and fades in, while the outgoing content slides out the opposite way and
 * fades out.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

import com.app.moodtv.ui.viewmodel.OtpStep

internal object OtpStepTransition : (AnimatedContentTransitionScope<OtpStep>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<OtpStep>): ContentTransform {
        // The scope is never read, so every step change animates the same way. With a 1080 px
        // width, new content starts at x = 1080 and old content ends at x = −1080.
        return slideInHorizontally(initialOffsetX = SlideInFromStart) + fadeIn() togetherWith
                slideOutHorizontally(targetOffsetX = SlideOutToStart) + fadeOut()
    }
}
