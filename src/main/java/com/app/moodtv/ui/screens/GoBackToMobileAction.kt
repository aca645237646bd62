/*
 * Zero-argument callback that only forwards to the view model's goBackToMobile.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.viewmodel.OtpViewModel

internal class GoBackToMobileAction(private val vm: OtpViewModel) : () -> Unit {
    override fun invoke() {
        vm.goBackToMobile()
    }
}
