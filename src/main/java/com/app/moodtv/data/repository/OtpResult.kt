/*
 * Error uses Nothing, so one Error fits every OtpResult<T>.
 */
package com.app.moodtv.data.repository

sealed class OtpResult<out T> {
    data class Success<T>(val data: T) : OtpResult<T>()
    data class Error(val message: String) : OtpResult<Nothing>()
}
