/*
 * Drives OtpViewModel through OtpRepository against a StandInServer under Robolectric. ApiConfig
 * is pointed at the server before the API is built. The test checks the model's own input rules,
 * which are applied before any request goes out: the mobile must be digits starting 09, the code
 * must fill six boxes, and a new user needs a non-blank name. It then completes a sign-up and
 * sends again to see the same mobile come back as a known user.
 */
package com.app.moodtv

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.repository.OtpRepository
import com.app.moodtv.ui.viewmodel.OtpStep
import com.app.moodtv.ui.viewmodel.OtpUiState
import com.app.moodtv.ui.viewmodel.OtpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** OtpViewModel's own checks of the mobile, the six digits and a new user's name. */
@RunWith(AndroidJUnit4::class)
class OtpViewModelTest {
    /**
     * Polls up to 500 times. Each try first idles the main looper so that posted state updates
     * land, then tests the condition, then sleeps 10 ms. It fails with the last state after
     * roughly five seconds.
     */
    private fun OtpViewModel.await(condition: (OtpUiState) -> Boolean): OtpUiState {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(state.value)) return state.value
            Thread.sleep(10)
        }
        error("timed out in ${state.value}")
    }

    @Test fun mobileCodeAndNameChecks() {
        val server = StandInServer(0).start()
        try {
            ApiConfig.baseUrl = server.apiBaseUrl
            val vm = OtpViewModel(OtpRepository(ApiConfig.createOtpApi()))
            // Only the digits are kept, giving 08123456789. This has 11 digits but starts with 08,
            // so sendOtp stops at the error.
            vm.onMobileChange("0812 345-6789")
            vm.sendOtp()
            assertEquals("شماره موبایل باید با ۰۹ شروع و ۱۱ رقم باشد", vm.state.value.errorMessage)
            // No code was recorded for the number, which shows the invalid mobile never reached
            // the server.
            assertNull(server.lastCodeSentTo("08123456789"))

            // Only digits are kept, at most 11.
            vm.onMobileChange("0912 000-0002 55")
            // The digits of the input come to 091200000255, twelve of them, so the last is cut to
            // leave 11.
            assertEquals("09120000002", vm.state.value.mobile)
            vm.sendOtp()
            assertEquals(true, vm.await { it.step == OtpStep.VERIFY }.isNewUser)
            val code = server.lastCodeSentTo("09120000002")!!

            // Fills boxes 0 to 4 and leaves box 5 empty, so the code is incomplete.
            code.take(5).forEachIndexed { i, c -> vm.onOtpDigitChange(i, "$c") }
            vm.verifyOtp()
            assertEquals("کد ۶ رقمی را کامل وارد کنید", vm.state.value.errorMessage)
            // Each box keeps its first digit only.
            vm.onOtpDigitChange(5, "x${code[5]}9")
            assertEquals(code, vm.state.value.otpDigits.joinToString(""))
            // A name of spaces alone counts as blank for a new user.
            vm.onNameChange("   ")
            vm.verifyOtp()
            assertEquals("لطفاً نام خود را وارد کنید", vm.state.value.errorMessage)
            vm.onNameChange("  سارا ")
            vm.verifyOtp()
            // A token appears only once verification succeeds.
            vm.await { it.receivedToken != null }

            // The name was sent trimmed: the same mobile is now a known user with that name.
            vm.goBackToMobile()
            vm.sendOtp()
            val again = vm.await { it.step == OtpStep.VERIFY }
            assertEquals(false to "سارا", again.isNewUser to again.existingUserName)
        } finally {
            server.stop()
        }
    }
}
