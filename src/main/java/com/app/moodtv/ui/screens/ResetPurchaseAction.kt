/*
 * Parameterless function object that calls SubscriptionViewModel.resetPurchase once on every
 * invocation, holding no other state.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class ResetPurchaseAction(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetPurchase()
    }
}
