/*
 * Retrofit calls for sending and verifying a one-time code. Both return Retrofit's Response
 * wrapper, so non-2xx replies reach the caller with their status and error body instead of
 * throwing.
 */
package com.app.moodtv.data.remote.api

import com.app.moodtv.data.remote.model.SendOtpRequest
import com.app.moodtv.data.remote.model.SendOtpResponse
import com.app.moodtv.data.remote.model.VerifyOtpRequest
import com.app.moodtv.data.remote.model.VerifyOtpResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OtpApiService {

    @POST("auth/send-otp")
    suspend fun sendOtp(@Body body: SendOtpRequest): Response<SendOtpResponse>

    @POST("auth/verify-otp")
    suspend fun verifyOtp(@Body body: VerifyOtpRequest): Response<VerifyOtpResponse>
}
