/*
 * Removes auth_token from the private mood_prefs preferences; apply writes asynchronously.
 */
package com.app.moodtv.ui.screens

import android.content.Context

internal fun clearAuthToken(context: Context) {
    context.getSharedPreferences("mood_prefs", Context.MODE_PRIVATE)
        .edit().remove("auth_token").apply()
}
