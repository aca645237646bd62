/*
 * Loads the plans and runs the QR purchase flow over one state flow. startPurchase takes a
 * snapshot of the subscription, creates an order and shows its payment link. It then runs a
 * per-second countdown alongside polling every five seconds, and succeeds only when a polled
 * subscription is active and differs from the snapshot. purchaseJob holds the single running
 * purchase, which cancelPurchase, resetPurchase and retryAfterFailed stop or restart. Every
 * failure goes through fail, which also clears the countdown.
 */
package com.app.moodtv.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.moodtv.data.remote.api.MoodTvApi
import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.SubscriptionDto
import com.app.moodtv.data.repository.AppRepository
import com.app.moodtv.data.repository.toUserMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** The QR code is valid for 15 minutes; SubscriptionScreen draws its bar against the same total. */
internal const val QR_TIMEOUT_SECONDS = 15 * 60
/**
 * Five seconds between polls gives at most 180 polls in the 900-second window.
 */
private const val SUBSCRIPTION_POLL_MS = 5_000L

/**
 * Plans and the purchase: create-order gives a payment URL shown as a QR code with a countdown,
 * while the subscription is polled. Success comes only from the server reporting the
 * subscription active; the countdown running out fails the purchase.
 */
class SubscriptionViewModel(api: MoodTvApi) : ViewModel() {

    private val repository = AppRepository(api)

    private val _uiState = MutableStateFlow(SubscriptionUiState())
    val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    private var purchaseJob: Job? = null

    fun loadPlans() {
        viewModelScope.launch {
            // The old error is cleared so it does not show beside the spinner.
            _uiState.update { it.copy(isPlansLoading = true, plansError = null) }
            runCatching { repository.getPlans() }
                .onSuccess { plans -> _uiState.update { it.copy(plans = plans, isPlansLoading = false) } }
                .onFailure { e -> _uiState.update { it.copy(isPlansLoading = false, plansError = e.toUserMessage()) } }
        }
    }

    fun refreshPlans() = loadPlans()

    fun startPurchase(plan: PlanDto) {
        // Only one purchase may poll and write state; an older one is stopped first.
        purchaseJob?.cancel()
        // Set before the coroutine starts so the screen switches to the creating state at once.
        _uiState.update { it.copy(selectedPlan = plan, purchaseState = SubPurchaseState.CreatingOrder, qrCountdownSeconds = 0) }
        purchaseJob = viewModelScope.launch {
            // The subscription before paying, so one that was already active is not taken as paid.
            val before = runCatching { repository.getSubscription() }.getOrNull()
            val order = try {
                repository.createOrder(plan.idLong)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                return@launch fail(e.toUserMessage())
            }
            // The payment URL is preferred, and the payment page is used when it is null.
            val qrUrl = order.paymentUrl ?: order.paymentPage
            val orderId = order.orderId
            if (qrUrl.isNullOrBlank() || orderId == null) return@launch fail("لینک پرداخت دریافت نشد.")

            _uiState.update { it.copy(purchaseState = SubPurchaseState.ShowQr(qrUrl, orderId), qrCountdownSeconds = QR_TIMEOUT_SECONDS) }
            // A child of the purchase job, so cancelling the purchase stops it too; it shows 899
            // down to 0, reaching 0 after 900 seconds.
            val countdown = launch {
                for (seconds in QR_TIMEOUT_SECONDS - 1 downTo 0) {
                    delay(1000L)
                    _uiState.update { it.copy(qrCountdownSeconds = seconds) }
                }
            }
            // A failed poll is retried at the next interval until the countdown's time is up.
            val paid: SubscriptionDto? = withTimeoutOrNull(QR_TIMEOUT_SECONDS * 1000L) {
                var sub: SubscriptionDto?
                do {
                    delay(SUBSCRIPTION_POLL_MS)
                    sub = runCatching { repository.getSubscription() }.getOrNull()
                } while (sub?.active != true || sub == before)
                sub
            }
            // On early payment the countdown is stopped so it no longer updates the state.
            countdown.cancel()
            // Null means the timeout ran out before a new active subscription appeared.
            if (paid == null) return@launch fail("مهلت پرداخت به پایان رسید.")
            _uiState.update { it.copy(currentSubscription = paid, purchaseState = SubPurchaseState.Success) }
        }
    }

    /** Stops the order's countdown and polling and goes back to the plan list. */
    fun cancelPurchase() {
        purchaseJob?.cancel()
        // Resetting the countdown keeps a stale value out of the next QR display.
        _uiState.update { it.copy(purchaseState = SubPurchaseState.Idle, qrCountdownSeconds = 0) }
    }

    /** Tries the failed plan again; with no plan chosen it goes back to the plan list. */
    fun retryAfterFailed() {
        val plan = _uiState.value.selectedPlan
        if (plan != null) startPurchase(plan) else resetPurchase()
    }

    fun resetPurchase() {
        cancelPurchase()
        // Clearing the plan makes a later retryAfterFailed return to the plan list.
        _uiState.update { it.copy(selectedPlan = null) }
    }

    private fun fail(message: String) {
        // The countdown is zeroed so the failed screen shows no remaining time.
        _uiState.update { it.copy(purchaseState = SubPurchaseState.Failed(message), qrCountdownSeconds = 0) }
    }
}
