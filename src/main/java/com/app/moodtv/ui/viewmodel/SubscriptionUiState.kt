/*
 * Holds one immutable snapshot of the subscription screen: plans with their loading and error
 * flags, the current subscription, purchase progress, the chosen plan and a QR countdown.
 */
package com.app.moodtv.ui.viewmodel

import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.SubscriptionDto

data class SubscriptionUiState(
    val plans: List<PlanDto> = emptyList(),
    val isPlansLoading: Boolean = false,
    val plansError: String? = null,
    val currentSubscription: SubscriptionDto? = null,
    val isSubLoading: Boolean = false,
    val purchaseState: SubPurchaseState = SubPurchaseState.Idle,
    val selectedPlan: PlanDto? = null,
    val qrCountdownSeconds: Int = 0
)
