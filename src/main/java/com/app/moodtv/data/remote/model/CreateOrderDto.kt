/*
 * Gson model of a create-order reply: the order id and token, plus the payment gateway, method,
 * URL, page and params for paying.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key absent from the JSON stays null.
 */
data class CreateOrderDto(
    @SerializedName("order_id")
    val orderId: Long? = null,
    val token: String? = null,
    val gateway: String? = null,
    @SerializedName("payment_url")
    val paymentUrl: String? = null,
    @SerializedName("payment_method")
    val paymentMethod: String? = null,
    @SerializedName("payment_params")
    val paymentParams: PaymentParamsDto? = null,
    @SerializedName("payment_page")
    val paymentPage: String? = null,
)
