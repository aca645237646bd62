/*
 * Persists the login token under one string key in a Preferences DataStore. tokenFlow maps each
 * stored snapshot to that key's value, and saveToken writes or removes the key in one edit, after
 * which tokenFlow emits the new value.
 */
package com.app.moodtv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One DataStore per process for this file, shared by every AuthTokenStore.
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_prefs")

/**
 * Keeps the login token on disk, so it survives an activity or process restart.
 */
class AuthTokenStore(context: Context) {

    // Going through the application context ties every instance to the same delegate-created
    // DataStore, whatever context was passed in.
    private val dataStore = context.applicationContext.authDataStore

    /** The saved token, or null when none is saved. */
    val tokenFlow: Flow<String?> = dataStore.data.map { prefs -> prefs[TOKEN_KEY] }

    /** Saves the token; null removes it. */
    suspend fun saveToken(token: String?) {
        dataStore.edit { prefs ->
            if (token == null) prefs.remove(TOKEN_KEY) else prefs[TOKEN_KEY] = token
        }
    }

    private companion object {
        val TOKEN_KEY = stringPreferencesKey("auth_token")
    }
}
