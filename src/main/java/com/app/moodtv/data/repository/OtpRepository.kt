/*
 * Wraps the OTP send and verify API calls so callers get an OtpResult instead of exceptions or raw
 * responses. A call counts as a success only when the HTTP status is 2xx and the body's success
 * flag is true. Otherwise the server's message is read from the body or, failing that, the error
 * body. errorFromCode then maps a known code to a fixed user message, and any other message is
 * shown as it stands. Thrown exceptions become an Error through toUserMessage.
 */
package com.app.moodtv.data.repository

import com.app.moodtv.data.remote.api.OtpApiService
import com.app.moodtv.data.remote.model.SendOtpRequest
import com.app.moodtv.data.remote.model.SendOtpResponse
import com.app.moodtv.data.remote.model.VerifyOtpRequest
import com.app.moodtv.data.remote.model.VerifyOtpResponse
import com.google.gson.JsonParser
import retrofit2.Response

class OtpRepository(private val api: OtpApiService) {
    suspend fun sendOtp(mobile: String): OtpResult<SendOtpResponse> {
        return try {
            val response = api.sendOtp(SendOtpRequest(mobile))
            // A null body or a null success flag counts as failure, so the !! below only runs on a
            // non-null body.
            if (response.isSuccessful && response.body()?.success == true) {
                OtpResult.Success(response.body()!!)
            } else if (response.code() == 429) {
                OtpResult.Error("درخواست‌های زیادی ارسال شده. چند دقیقه صبر کنید.")
            } else {
                // A null message falls through both steps to the default text, and an unknown code
                // is shown raw.
                val message = serverMessage(response.body()?.message, response)
                OtpResult.Error(
                    errorFromCode(message) ?: message ?: "خطا در ارسال کد"
                )
            }
        } catch (e: Exception) {
            OtpResult.Error(e.toUserMessage())
        }
    }

    suspend fun verifyOtp(mobile: String, code: String, name: String?): OtpResult<VerifyOtpResponse> {
        return try {
            val response = api.verifyOtp(
                VerifyOtpRequest(mobile, code, name?.takeIf { it.isNotBlank() })
            )
            if (response.isSuccessful && response.body()?.success == true) {
                OtpResult.Success(response.body()!!)
            } else {
                // The default is applied before errorFromCode runs, so a missing message yields
                // the fixed wrong-code text.
                val message = serverMessage(response.body()?.message, response) ?: "کد وارد شده اشتباه است"
                OtpResult.Error(errorFromCode(message) ?: message)
            }
        } catch (e: Exception) {
            OtpResult.Error(e.toUserMessage())
        }
    }

    /**
     * A non-2xx reply has no body(); its JSON arrives in errorBody(), so its "message" is read from
     * there. Null when neither holds one.
     */
    private fun serverMessage(bodyMessage: String?, response: Response<*>): String? =
        bodyMessage ?: runCatching {
            // Any throw gives null through runCatching: unparsable or absent JSON, a non-object,
            // or a missing or non-string message.
            JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message").asString
        }.getOrNull()

    /**
     * Returns null for null or unknown codes so that callers can fall back to the raw message.
     */
    private fun errorFromCode(code: String?): String? = when (code) {
        "invalid_mobile" -> "شماره موبایل معتبر نیست"
        "too_many_requests" -> "درخواست‌های زیادی ارسال شده. لطفاً صبر کنید."
        "invalid_code" -> "کد وارد شده نادرست است"
        "code_expired" -> "کد منقضی شده است. مجدداً ارسال کنید."
        "otp_send_failed" -> "ارسال کد با خطا مواجه شد"
        else -> null
    }
}
