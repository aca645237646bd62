/*
 * Wraps a SubscriptionViewModel so that each call of this function object runs loadPlans.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.SubscriptionViewModel

internal class LoadPlansRef(private val viewModel: SubscriptionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadPlans()
    }
}
