/*
 * Sends each plan it receives to startPurchase on the held SubscriptionViewModel, and fits any
 * (PlanDto) -> Unit parameter.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class StartPurchaseRef(private val viewModel: SubscriptionViewModel) : (PlanDto) -> Unit {
    override fun invoke(plan: PlanDto) {
        viewModel.startPurchase(plan)
    }
}
