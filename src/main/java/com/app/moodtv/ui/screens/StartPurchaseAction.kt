/*
 * Function object that begins a purchase by handing the selected PlanDto unchanged to
 * SubscriptionViewModel.startPurchase.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class StartPurchaseAction(private val subVm: SubscriptionViewModel) : (PlanDto) -> Unit {
    override fun invoke(plan: PlanDto) {
        subVm.startPurchase(plan)
    }
}
