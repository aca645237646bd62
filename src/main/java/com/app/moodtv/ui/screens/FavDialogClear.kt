/*
 * Closes the favorites dialog by setting the shared dialog-movie state back to null, so Compose
 * readers of that state recompose.
 */
package com.app.moodtv.ui.screens

import androidx.compose.runtime.MutableState

import com.app.moodtv.data.remote.model.ContentSummaryDto

class FavDialogClear(
    private val dialogMovie : MutableState<ContentSummaryDto?>
) : () -> Unit {

    override fun invoke() {
        dialogMovie.value = null
    }
}
