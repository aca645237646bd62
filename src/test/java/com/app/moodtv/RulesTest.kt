/*
 * Plain JVM tests for several rules: how exceptions become Persian user messages, how
 * AppRepository unwraps ApiResponse and infers page counts, how a Mood and its palette are built
 * from a category DTO, what OtpRepository reports for each server error, and when a subscription
 * counts as active. Repository rules are tested through a reflection proxy of MoodTvApi that
 * returns one fixed object for every call. OTP errors come from a StandInServer whose clock the
 * test moves by hand.
 */
package com.app.moodtv

import androidx.compose.ui.graphics.Color
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.remote.api.MoodTvApi
import com.app.moodtv.data.remote.model.ApiResponse
import com.app.moodtv.data.remote.model.MovieCategoryDto
import com.app.moodtv.data.remote.model.MoviesPageDto
import com.app.moodtv.data.remote.model.PaginationDto
import com.app.moodtv.data.remote.model.ProfileFullResponse
import com.app.moodtv.data.remote.model.SubscriptionInfoDto
import com.app.moodtv.data.repository.AppRepository
import com.app.moodtv.data.repository.OtpRepository
import com.app.moodtv.data.repository.OtpResult
import com.app.moodtv.data.repository.toUserMessage
import com.app.moodtv.ui.model.Mood
import com.app.moodtv.ui.viewmodel.isActive
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import standin.StandInServer

/** The rules the screens rest on that run on the plain JVM: one test per rule group. */
class RulesTest {
    /**
     * Builds a Retrofit HttpException for the given status, with a "{}" body.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody()))

    /** A MoodTvApi whose every call answers [answer]. */
    private fun repoAnswering(answer: Any) = AppRepository(
        Proxy.newProxyInstance(MoodTvApi::class.java.classLoader, arrayOf(MoodTvApi::class.java)) { _, _, _ -> answer } as MoodTvApi
    )

    /**
     * Runs the block and returns null if it completes. If it throws, the exception must be an
     * IllegalStateException, or the test fails, and its message is returned.
     */
    private fun failure(block: suspend () -> Unit): String? =
        runCatching { runBlocking { block() } }.exceptionOrNull()?.let { assertTrue(it is IllegalStateException); it.message }

    @Test fun userMessages() {
        // 418 has no text of its own, so it falls back to the generic server text with the code in
        // parentheses.
        val byCode = mapOf(
            400 to "اطلاعات واردشده نادرست است.", 401 to "لطفاً ابتدا وارد حساب خود شوید.",
            403 to "دسترسی به این بخش امکان‌پذیر نیست.", 404 to "محتوای مورد نظر یافت نشد.",
            408 to "اتصال با سرور بیش از حد طول کشید.", 429 to "تعداد درخواست‌ها زیاد است. کمی صبر کنید.",
            503 to "خطای سرور. لطفاً دقایقی دیگر تلاش کنید.", 418 to "خطای سرور (418)",
        )
        byCode.forEach { (code, text) -> assertEquals(text, http(code).toUserMessage()) }
        // UnknownHostException, SocketTimeoutException and ConnectException all extend
        // IOException. Their distinct texts show that toUserMessage checks these subclasses before
        // plain IOException.
        assertEquals("اتصال به اینترنت برقرار نیست. اینترنت خود را بررسی کنید.", UnknownHostException("api.x.ir").toUserMessage())
        assertEquals("اتصال بیش از حد طول کشید. دوباره تلاش کنید.", SocketTimeoutException("timeout").toUserMessage())
        assertEquals("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.", ConnectException("refused").toUserMessage())
        assertEquals("خطا در اتصال به شبکه. اینترنت خود را بررسی کنید.", IOException("reset").toUserMessage())
        assertEquals("خطای ناشناخته. دوباره تلاش کنید.", IllegalArgumentException("x").toUserMessage())
        // An IllegalStateException with no message gets a fixed response-processing text.
        assertEquals("خطای پردازش پاسخ", IllegalStateException().toUserMessage())

        // Only IllegalStateException messages reach the user, stripped of what names the server.
        val sanitised = mapOf(
            "خطا در http://127.0.0.1:8089/api/movies?page=2 رخ داد" to "خطا در رخ داد",
            "سرور api.moodtv.ir/v1 پاسخ نداد" to "سرور پاسخ نداد",
            "اتصال به 10.0.2.2:8080 ناموفق بود" to "اتصال به ناموفق بود",
            "اتصال به [::1]:8089 و fe80::1 ناموفق بود" to "اتصال به و ناموفق بود",
            "درگاه :8443 بسته است" to "درگاه بسته است",
            "فایل /data/app/cache.json پیدا نشد" to "فایل پیدا نشد",
            "Read timed out after 3000ms" to "Read timed out",
            "بیش از 3 دستگاه مجاز نیست" to "بیش از 3 دستگاه مجاز نیست",
            "به https://pay.example.com/x" to "خطا در ارتباط با سرور.",
        )
        // The raw text is passed as the assertion message, so a failure names its case.
        sanitised.forEach { (raw, shown) -> assertEquals(raw, shown, IllegalStateException(raw).toUserMessage()) }
    }

    @Test fun apiResponseUnwrappingAndInferredPages() {
        // When success is false, the server's message is thrown. Without a message a default text
        // is thrown, and a success with no data fails with its own text.
        assertEquals("پلن یافت نشد", failure { repoAnswering(ApiResponse<Any>(false, "پلن یافت نشد")).getSubscription() })
        assertEquals("درخواست ناموفق بود", failure { repoAnswering(ApiResponse<Any>(false)).getSeriesDetails(1) })
        assertEquals("پاسخ سرور خالی است", failure { repoAnswering(ApiResponse<Any>(true)).getSeriesDetails(1) })
        // Calls without a payload only need success.
        assertNull(failure { repoAnswering(ApiResponse<Any>(true)).logout() })
        assertEquals("درخواست ناموفق بود", failure { repoAnswering(ApiResponse<Any>(false)).logout() })
        // The profile has its own response type and its own texts for a missing payload and for
        // failure.
        assertEquals("پاسخ پروفایل خالی است", failure { repoAnswering(ProfileFullResponse(true)).getProfileFull() })
        assertEquals("خطا در دریافت پروفایل", failure { repoAnswering(ProfileFullResponse(false)).getProfileFull() })

        // The DTO claims page 9, but page 3 is requested with perPage items per page.
        fun movies(count: Int?, totalPages: Int? = null, perPage: Int = 20) = runBlocking {
            repoAnswering(ApiResponse(true, data = MoviesPageDto(count = count, currentPage = 9, totalPages = totalPages))).getMovies(3, perPage)
        }
        // 61 items at 20 per page give 4 pages (61 / 20 rounded up). The current page is the
        // requested 3, not the DTO's 9.
        assertEquals(3 to 4, movies(61).let { it.currentPage to it.totalPages })
        // Zero items still gives one page.
        assertEquals(1, movies(0).totalPages)
        // With no count and no totalPages, the page count stays unknown.
        assertNull(movies(null).totalPages)
        // A perPage of 0 gives no inferred count instead of a division by zero.
        assertNull(movies(61, perPage = 0).totalPages)
        // A totalPages sent by the server wins over the inferred 4.
        assertEquals(7, movies(61, totalPages = 7).totalPages)
        val series = runBlocking {
            repoAnswering(ApiResponse(true, data = emptyList<Any>(), pagination = PaginationDto(page = 2, total = 5))).getSeries(2, 2, null)
        }
        // The pagination block has page 2 and total 5. With 2 per page that makes 3 pages (5 / 2
        // rounded up).
        assertEquals(listOf(2, 2, 5, 3), listOf(series.currentPage, series.perPage, series.total, series.totalPages))
    }

    @Test fun moodFromCategoryAndPaletteFromHex() {
        // The colour has spaces around it and is still read. The slug ENERGY is kept as written
        // and selects the fire emoji.
        val mood = Mood.fromCategory(MovieCategoryDto(11, "انرژی دارم", "ENERGY", 3, "http://h/i.png", "بزن بریم", " #FF8000 "))
        assertEquals(listOf<Any?>(11L, "ENERGY", "انرژی دارم", "بزن بریم", "🔥", "http://h/i.png"),
            listOf(mood.categoryId, mood.code, mood.titleFa, mood.subtitleFa, mood.emoji, mood.backgroundUrl))
        val p = mood.palette
        assertEquals(Color(0xFFFF8000), p.accent)
        // Checks each channel within 0.006 and requires full alpha.
        fun near(c: Color, r: Float, g: Float, b: Float) =
            assertTrue("$c", listOf(c.red - r, c.green - g, c.blue - b, c.alpha - 1f).all { kotlin.math.abs(it) < 0.006f })
        // The accent's channels are 1, about 0.502 and 0. Scaled by 0.04, 0.18 and 0.38 they give
        // the three dark shades expected here. Mixed 40% toward white they give accentSoft: 0.502
        // + 0.4 × 0.498 ≈ 0.70, and 0 + 0.4 = 0.40.
        near(p.background, 0.04f, 0.02f, 0f)
        near(p.elevated, 0.18f, 0.09f, 0f)
        near(p.stroke, 0.38f, 0.19f, 0f)
        near(p.accentSoft, 1f, 0.70f, 0.40f)
        // A colour with its own alpha is still made opaque.
        assertEquals(Color(0xFFFF8000), Mood.fromCategory(MovieCategoryDto(slug = "calm", color = "80FF8000")).palette.accent)

        // Blank values keep the static look: energy for a blank slug, a placeholder title.
        val blank = Mood.fromCategory(MovieCategoryDto(12, " ", "", 1, " ", "", " "))
        val energy = Mood.createStatic("energy", "x")
        // The blank colour, subtitle and image also fall back: to the energy palette, the energy
        // subtitle and a null background.
        assertEquals(listOf<Any?>(12L, "بدون عنوان", energy.subtitleFa, energy.emoji, energy.palette, null),
            listOf(blank.categoryId, blank.titleFa, blank.subtitleFa, blank.emoji, blank.palette, blank.backgroundUrl))
        // A hex string that does not parse falls back to the slug's static palette.
        assertEquals(Mood.createStatic("calm", "x").palette, Mood.fromCategory(MovieCategoryDto(slug = "calm", color = "#GG0000")).palette)
        // A slug with no known mood gets the clapperboard emoji.
        assertEquals("🎬", Mood.fromCategory(MovieCategoryDto(slug = "noir", name = "نوآر")).emoji)
    }

    @Test fun otpErrorCodes() {
        // Milliseconds returned by the server's clock. Changing now moves the server's time
        // without waiting.
        var now = 1_000_000_000L
        val server = StandInServer(0, clock = { now }).start()
        try {
            ApiConfig.baseUrl = server.apiBaseUrl
            val repo = OtpRepository(ApiConfig.createOtpApi())
            val mobile = "09120000009"
            // Returns the message of an Error result, or null for Success.
            fun <T> message(block: suspend OtpRepository.() -> OtpResult<T>) = (runBlocking { repo.block() } as? OtpResult.Error)?.message
            assertEquals("شماره موبایل معتبر نیست", message { sendOtp("08120000009") })
            assertNull(message { sendOtp(mobile) })
            val code = server.lastCodeSentTo(mobile)!!
            // Picks a six-digit code that differs from the real one whichever code was sent.
            assertEquals("کد وارد شده نادرست است", message { verifyOtp(mobile, if (code == "111111") "222222" else "111111", "سارا") })
            // A message with no known code is shown as the server wrote it.
            assertEquals("برای حساب تازه نام لازم است", message { verifyOtp(mobile, code, null) })
            // Moves the clock 121 seconds past the send, so the code is now reported as expired.
            now += 121_000
            assertEquals("کد منقضی شده است. مجدداً ارسال کنید.", message { verifyOtp(mobile, code, "سارا") })
            // Three more sends succeed, and the latest code verifies with a non-blank token.
            repeat(3) { assertNull(message { sendOtp(mobile) }) }
            val ok = runBlocking { repo.verifyOtp(mobile, server.lastCodeSentTo(mobile)!!, "سارا") } as OtpResult.Success
            assertFalse(ok.data.data?.token.isNullOrBlank())
            assertNull(message { sendOtp(mobile) })
            // With the clock unchanged since the jump, this is the sixth send to the mobile and
            // the first to be refused as too many requests.
            assertEquals("درخواست‌های زیادی ارسال شده. چند دقیقه صبر کنید.", message { sendOtp(mobile) })
        } finally {
            server.stop()
        }
        // ApiConfig.baseUrl still points at the stopped server, so the connection is refused and
        // the ConnectException text is shown.
        val refused = runBlocking { OtpRepository(ApiConfig.createOtpApi()).sendOtp("09120000009") } as OtpResult.Error
        assertEquals("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.", refused.message)
    }

    @Test fun subscriptionIsActive() {
        // A null subscription is inactive.
        assertFalse((null as SubscriptionInfoDto?).isActive())
        assertFalse(SubscriptionInfoDto(isExpired = true, daysLeft = 10).isActive())
        // An unknown expiry counts as inactive, not as unexpired.
        assertFalse(SubscriptionInfoDto(isExpired = null, daysLeft = 10).isActive())
        // Active needs isExpired to be false and at least one day left.
        assertFalse(SubscriptionInfoDto(isExpired = false, daysLeft = 0).isActive())
        assertTrue(SubscriptionInfoDto(isExpired = false, daysLeft = 1).isActive())
    }
}
