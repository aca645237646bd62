/*
 * Each call of this function object runs resetPurchase on the SubscriptionViewModel it holds.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class ResetPurchaseRef(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetPurchase()
    }
}
