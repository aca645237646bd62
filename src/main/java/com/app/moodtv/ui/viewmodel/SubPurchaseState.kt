/*
 * A closed set of subscription purchase states: idle, creating an order, showing a QR code with
 * its order id, success, or failure.
 */
package com.app.moodtv.ui.viewmodel

/**
 * Subscription purchase status.
 */
sealed interface SubPurchaseState {
    data object Idle : SubPurchaseState
    data object CreatingOrder : SubPurchaseState
    data class ShowQr(val qrUrl: String, val orderId: Long) : SubPurchaseState
    data object Success : SubPurchaseState
    data class Failed(val message: String) : SubPurchaseState
}
