/*
 * Calling this object goes straight to resetPurchase on the wrapped SubscriptionViewModel, with no
 * other state.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class ResetPurchaseRefCopy(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetPurchase()
    }
}
