package com.app.moodtv.ui.screens

/**
 * Internal, so the other files of the module can use it.
 */
internal enum class MoodFocusSection {
    TopIcons, MoodContent
}
