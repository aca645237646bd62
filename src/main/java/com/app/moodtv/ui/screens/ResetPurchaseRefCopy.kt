package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

/**
 * Behaves like ResetPurchaseRef: each call forwards to resetPurchase.
 */
private class ResetPurchaseRefCopy(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetPurchase()
    }
}
