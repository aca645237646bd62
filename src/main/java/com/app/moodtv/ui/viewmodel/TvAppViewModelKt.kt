@file:JvmName("TvAppViewModelKt")

package com.app.moodtv.ui.viewmodel

import android.util.Log
import com.app.moodtv.data.remote.model.SubscriptionInfoDto

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

private const val TV_TAG = "TOKEN_DEBUG"

/**
 * Message checks ignore case, so other exception types whose text mentions a timeout or a failed
 * connection also count.
 */
fun Throwable.isNetworkError(): Boolean =
    this is UnknownHostException ||
    this is SocketTimeoutException ||
    this is ConnectException ||
    (message?.contains("timeout", true) == true) ||
    (message?.contains("Unable to resolve host", true) == true) ||
    (message?.contains("Failed to connect", true) == true)

/**
 * Null info, a null or true isExpired, or a null, zero or negative daysLeft all count as inactive.
 */
fun SubscriptionInfoDto?.isActive(): Boolean =
    this != null && (isExpired == false) && ((daysLeft ?: 0) > 0)

/**
 * Logs where the token stands without the token itself: only its first 10 characters and its
 * length reach the log.
 */
fun logTokenState(label: String, token: String?) {
    Log.d(TV_TAG, "$label token=${token?.take(10)?.plus("...")} len=${token?.length ?: 0}")
}
