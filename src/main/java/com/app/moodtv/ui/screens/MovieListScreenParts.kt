/*
 * Supplies the full-screen backdrop image for the movie list screen's animated content.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * Its receiver and String parameter fit AnimatedContent's content lambda, so the target URL is
 * loaded by Coil and cropped to fill the space.
 */
internal val movieListBackdropImage: @Composable AnimatedContentScope.(String) -> Unit = { url ->
    AsyncImage(
        model = url, contentDescription = null,
        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
    )
}
