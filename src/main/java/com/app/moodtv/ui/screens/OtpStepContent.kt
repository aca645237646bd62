/*
 * Picks the screen body for the current OtpStep inside an animated content scope. MOBILE shows
 * MobileStep and VERIFY shows VerifyStep, both fed from the view model and the shared UI state
 * holder. Every field is read through otpScreenState, which returns the holder's current value.
 * Reading State.value during composition makes this content recompose whenever the collected state
 * changes.
 */
package com.app.moodtv.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.app.moodtv.ui.viewmodel.OtpStep
import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class OtpStepContent(
    private val viewModel: OtpViewModel,
    private val onBack: () -> Unit,
    private val uiState: State<OtpUiState>
) : @Composable (AnimatedContentScope, OtpStep) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        step: OtpStep
    ) {
        // MOBILE and VERIFY are the only steps given a body. Any other OtpStep value falls to the
        // empty else branch and draws nothing.
        when (step) {
            OtpStep.MOBILE -> MobileStep(
                mobile = otpScreenState(uiState).mobile,
                isLoading = otpScreenState(uiState).isLoading,
                error = otpScreenState(uiState).errorMessage,
                viewModel = viewModel,
                onBack = onBack
            )

            OtpStep.VERIFY -> VerifyStep(
                state = otpScreenState(uiState),
                isLoading = otpScreenState(uiState).isLoading,
                error = otpScreenState(uiState).errorMessage,
                viewModel = viewModel
            )
            else -> {}
        }
    }
}

/**
 * Reads the current state out of the holder that OtpScreen collects.
 */
internal fun otpScreenState(state: State<OtpUiState>): OtpUiState = state.value
