/*
 * Function object that passes the chosen Mood straight to TvAppViewModel.selectMood whenever it is
 * invoked.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class SelectMoodAction(private val viewModel: TvAppViewModel) : (Mood) -> Unit {
    override fun invoke(mood: Mood) {
        viewModel.selectMood(mood)
    }
}
