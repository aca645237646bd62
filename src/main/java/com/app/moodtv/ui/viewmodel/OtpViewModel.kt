/*
 * Drives a two-step phone login: the user enters a mobile number and requests a code through
 * OtpRepository, then enters the six-digit code, plus a name when the backend reports a new user,
 * to get a token. All screen state lives in one OtpUiState exposed as a StateFlow, and every
 * action replaces it, with edits also clearing errorMessage. sendOtp moves to the VERIFY step and
 * starts a 120-second countdown that re-enables resending. verifyOtp puts the token in
 * receivedToken and stops the countdown; the timer and verify jobs are kept so restarts, going
 * back and reset can cancel them.
 */
package com.app.moodtv.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.moodtv.data.repository.OtpRepository
import com.app.moodtv.data.repository.OtpResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val OTP_TAG = "TOKEN_DEBUG"

class OtpViewModel(
    private val repository: OtpRepository
) : ViewModel() {

    private val _state = MutableStateFlow(OtpUiState())
    val state: StateFlow<OtpUiState> = _state.asStateFlow()

    /**
     * Held so a new countdown or verification cancels the previous one; the coroutine in sendOtp
     * is not stored, so it is never cancelled here.
     */
    private var timerJob: Job? = null
    private var verifyJob: Job? = null

    /**
     * Resets the entire OTP screen to its initial state, cancelling the
     * running timer and verification and dropping any received token.
     */
    fun resetAfterLogout() {
        if (_state.value.receivedToken?.isNotBlank() == true) {
            Log.w(OTP_TAG, "OtpViewModel.resetAfterLogout — clearing stale receivedToken")
        }
        timerJob?.cancel()
        timerJob = null
        verifyJob?.cancel()
        verifyJob = null
        _state.value = OtpUiState()
    }

    /**
     * Only nulls the token; step, digits and timer stay as they are.
     */
    fun clearReceivedToken() {
        _state.value = _state.value.copy(receivedToken = null)
    }

    // ---- Mobile step ----

    fun onMobileChange(input: String) {
        // Only digits, max 11
        val cleaned = input.filter { it.isDigit() }.take(11)
        _state.value = _state.value.copy(mobile = cleaned, errorMessage = null)
    }

    fun onNameChange(name: String) {
        _state.value = _state.value.copy(name = name, errorMessage = null)
    }

    fun sendOtp() {
        val mob = _state.value.mobile.trim()
        // Checks only length and prefix, because onMobileChange already strips non-digits;
        // "09123456789" passes, while "9123456789" (10 digits) is rejected before any network
        // call.
        if (!isValidMobile(mob)) {
            _state.value = _state.value.copy(
                errorMessage = "شماره موبایل باید با ۰۹ شروع و ۱۱ رقم باشد"
            )
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            when (val result = repository.sendOtp(mob)) {
                is OtpResult.Success -> {
                    val data = result.data.data
                    val isNew = data?.isNew == true
                    // A missing data payload counts as an existing user with an empty name; the
                    // name is only taken from the response for existing users.
                    val name = if (!isNew) data?.user?.name ?: "" else ""
                    _state.value = _state.value.copy(
                        isLoading = false,
                        step = OtpStep.VERIFY,
                        isNewUser = isNew,
                        existingUserName = name,
                        otpDigits = List(6) { "" },
                        errorMessage = null
                    )
                    startTimer()
                }
                is OtpResult.Error -> {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    // ---- OTP step ----

    fun onOtpDigitChange(index: Int, digit: String) {
        val digits = _state.value.otpDigits.toMutableList()
        // index must be within 0..5 or this throws; empty or non-digit input clears the box, and a
        // paste like "12" keeps only "1".
        digits[index] = digit.filter { it.isDigit() }.take(1)
        _state.value = _state.value.copy(otpDigits = digits, errorMessage = null)
    }

    fun verifyOtp() {
        // Validation and the request both use this snapshot, so the mobile, name and new-user flag
        // are read once.
        val s = _state.value
        val code = s.otpDigits.joinToString("")
        // Empty boxes add nothing to the joined string, so any blank box makes the code shorter
        // than 6.
        if (code.length < 6) {
            _state.value = s.copy(errorMessage = "کد ۶ رقمی را کامل وارد کنید")
            return
        }
        if (s.isNewUser && s.name.isBlank()) {
            _state.value = s.copy(errorMessage = "لطفاً نام خود را وارد کنید")
            return
        }
        verifyJob?.cancel()
        verifyJob = viewModelScope.launch {
            _state.value = s.copy(isLoading = true, errorMessage = null)
            // The name is sent only for new users and is trimmed; existing users send null.
            val name = if (s.isNewUser) s.name.trim() else null
            val result = repository.verifyOtp(s.mobile, code, name)
            when (result) {
                is OtpResult.Success -> {
                    // A success response without data leaves receivedToken null, and the countdown
                    // is still stopped.
                    val token = result.data.data?.token
                    Log.d(OTP_TAG, "OtpViewModel.verifyOtp — token received (len=${token?.length})")
                    timerJob?.cancel()
                    _state.value = _state.value.copy(
                        isLoading = false,
                        receivedToken = token
                    )
                }
                is OtpResult.Error -> {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    fun resendOtp() {
        _state.value = _state.value.copy(
            otpDigits = List(6) { "" },
            errorMessage = null,
            canResend = false
        )
        // sendOtp validates the mobile again; if that fails, the timer is not restarted and
        // canResend stays false.
        sendOtp()
    }

    fun goBackToMobile() {
        timerJob?.cancel()
        // Keeps only the typed mobile number; every other field, including the step and the
        // digits, returns to its OtpUiState default.
        _state.value = OtpUiState(mobile = _state.value.mobile)
    }

    fun onNameError(msg: String) {
        _state.value = _state.value.copy(errorMessage = msg)
    }

    fun clearOtpDigits() {
        _state.value = _state.value.copy(
            otpDigits = List(6) { "" },
            errorMessage = null
        )
    }

    // ---- Timer ----

    private fun startTimer() {
        // Cancelling first keeps a resend from running two countdowns that would both write
        // timerSeconds.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Counts 120 down to 1 at one-second steps, then sets 0 with canResend, so a full
            // run takes about 120 seconds.
            for (i in 120 downTo 1) {
                _state.value = _state.value.copy(timerSeconds = i, canResend = false)
                delay(1000L)
            }
            _state.value = _state.value.copy(timerSeconds = 0, canResend = true)
        }
    }

    private fun isValidMobile(mobile: String): Boolean =
        mobile.length == 11 && mobile.startsWith("09")

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        verifyJob?.cancel()
    }
}
