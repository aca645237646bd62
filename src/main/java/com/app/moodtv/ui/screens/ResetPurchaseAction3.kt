/*
 * Behaves exactly like ResetPurchaseAction: each call runs SubscriptionViewModel.resetPurchase
 * once and nothing more.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class ResetPurchaseAction3(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetPurchase()
    }
}
