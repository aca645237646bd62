package com.app.moodtv.ui.theme

import androidx.compose.material3.Typography

/**
 * The library's default text styles; the screens set the app font on each text themselves.
 */
val typography = Typography()
