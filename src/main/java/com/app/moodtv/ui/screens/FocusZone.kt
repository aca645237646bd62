package com.app.moodtv.ui.screens

/**
 * Private at top level, so it can only be used within this file.
 */
private enum class FocusZone { TopBar, Actions, Strip }
