/*
 * Names the four modes a picker can take and carries no data or behaviour.
 */
package com.app.moodtv.ui.screens

enum class PickerMode { PAIR, QUALITY, EPISODES, GROUPS }
