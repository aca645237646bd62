package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Payment parameters (MerchantID, TerminalID, Token, SignData).
 */
data class PaymentParamsDto(
    @SerializedName("MerchantID") val merchantId: String? = null,
    @SerializedName("TerminalID") val terminalId: String? = null,
    @SerializedName("Token") val token: String? = null,
    @SerializedName("SignData") val signData: String? = null,
)
