/*
 * Inner data of the OTP send response; any JSON key that is absent leaves its field null.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class SendOtpData(
    @SerializedName("status")
    val status: String?,
    @SerializedName("is_new")
    val isNew: Boolean?,
    @SerializedName("user")
    val user: OtpUser?
)
