/*
 * One callback spanning two view models: it resets the purchase on the subscription view model
 * first, then asks TvAppViewModel to navigate back.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel
import com.app.moodtv.ui.viewmodel.TvAppViewModel

internal class ResetPurchaseAndNavigateBackAction(
    private val subVm: SubscriptionViewModel,
    private val viewModel: TvAppViewModel
) : () -> Unit {
    override fun invoke() {
        subVm.resetPurchase()
        viewModel.navigateBack()
    }
}
