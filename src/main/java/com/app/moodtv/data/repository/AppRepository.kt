/*
 * Wraps the remote service so callers get plain DTOs or an exception. Each call goes through
 * unwrap or unwrapUnit, which raise IllegalStateException when the response envelope reports
 * failure or, for unwrap, lacks data. Paging methods fill in page counts the server may omit.
 * Backdrop lookup reaches TMDB only when a client and a non-blank key were supplied. toUserMessage
 * then turns any thrown error, whether HTTP, network or one of these envelope checks, into a
 * display message, and passes envelope messages through sanitizeForUser first.
 */
package com.app.moodtv.data.repository

import com.app.moodtv.data.remote.TmdbApiService
import com.app.moodtv.data.remote.api.MoodTvApi
import com.app.moodtv.data.remote.model.ApiResponse
import com.app.moodtv.data.remote.model.ContentSummaryDto
import com.app.moodtv.data.remote.model.CreateOrderDto
import com.app.moodtv.data.remote.model.CreateOrderRequest
import com.app.moodtv.data.remote.model.FavoriteRequest
import com.app.moodtv.data.remote.model.LoginDataDto
import com.app.moodtv.data.remote.model.LoginRequest
import com.app.moodtv.data.remote.model.MovieCategoryDto
import com.app.moodtv.data.remote.model.MovieDetailsDto
import com.app.moodtv.data.remote.model.MoviesPageDto
import com.app.moodtv.data.remote.model.PlanDto
import com.app.moodtv.data.remote.model.ProfileFullDto
import com.app.moodtv.data.remote.model.RegisterRequest
import com.app.moodtv.data.remote.model.SeriesDetailsDto
import com.app.moodtv.data.remote.model.SeriesPageDto
import com.app.moodtv.data.remote.model.SubscriptionDto
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

class AppRepository(
    val api: MoodTvApi,
    /** Optional: used for TMDB backdrop lookups. */
    private val tmdbApi: TmdbApiService? = null,
    private val tmdbApiKey: String = "",
) {
    suspend fun register(username: String, email: String, password: String) {
        unwrapUnit(api.register(RegisterRequest(username, email, password)))
    }

    suspend fun login(username: String, password: String): LoginDataDto {
        return unwrap(api.login(LoginRequest(username, password)))
    }

    suspend fun getProfileFull(): ProfileFullDto {
        val resp = api.getProfileFull()
        // Same checks as unwrap but with profile-specific fallback messages; both failure paths
        // throw IllegalStateException, which toUserMessage later sanitizes.
        if (resp.success) return resp.data ?: error("پاسخ پروفایل خالی است")
        error(resp.message ?: "خطا در دریافت پروفایل")
    }

    /** [token] goes as the bearer token, since logout clears the client's own token first. */
    suspend fun logout(token: String? = null) {
        // A null token passes null through instead of building the string "Bearer null".
        unwrapUnit(api.logout(token?.let { "Bearer $it" }))
    }

    suspend fun getMovies(page: Int, perPage: Int): MoviesPageDto {
        val pageData = unwrap(api.getMovies(page))
        // currentPage is forced to the requested page, and totalPages is inferred only when the
        // server omits it; perPage is used only for that inference and is never sent to the API.
        return pageData.copy(
            currentPage = page,
            totalPages = pageData.totalPages ?: inferTotalPages(pageData.count, perPage)
        )
    }

    suspend fun getMovieDetails(id: Long): MovieDetailsDto {
        return unwrap(api.getMovieDetails(id))
    }

    suspend fun getMovieCategories(): List<MovieCategoryDto> {
        return unwrap(api.getMovieCategories()).items ?: emptyList()
    }

    suspend fun getMoviesByCategory(categoryId: Long): List<ContentSummaryDto> {
        val all = mutableListOf<ContentSummaryDto>()
        // Fetches at most 3 pages and caps the result at 60 items. With pages of 25, the list
        // grows to 25, 50, then 75, the loop breaks, and take(60) drops the last 15. An empty page
        // ends the loop early.
        val maxPages = 3
        for (page in 1..maxPages) {
            val data = unwrap(api.getMoviesByCategory(categoryId, page))
            val chunk = data.items ?: emptyList()
            all += chunk
            if (chunk.isEmpty() || all.size >= 60) break
        }
        return all.take(60)
    }

    suspend fun getSeries(page: Int, perPage: Int, query: String?): SeriesPageDto {
        val response = api.getSeries(page)
        val allItems = unwrap(response)
        // The query filter runs locally on the single fetched page, so matches on other server
        // pages are not returned.
        val filteredItems = if (query.isNullOrBlank()) {
            allItems
        } else {
            val q = query.trim()
            allItems.filter { item ->
                item.title?.contains(q, ignoreCase = true) == true ||
                    item.originalTitle?.contains(q, ignoreCase = true) == true
            }
        }

        // Server pagination wins over local values, so total can exceed the filtered count.
        // Without pagination, total is the filtered size and totalPages stays null, because
        // inferTotalPages receives a null count.
        val pg = response.pagination
        return SeriesPageDto(
            series = filteredItems,
            currentPage = pg?.page ?: page,
            perPage = pg?.perPage ?: perPage,
            total = pg?.total ?: filteredItems.size,
            totalPages = pg?.totalPages ?: inferTotalPages(pg?.total, perPage)
        )
    }

    suspend fun getSeriesDetails(id: Long): SeriesDetailsDto {
        return unwrap(api.getSeriesDetails(id))
    }

    suspend fun search(query: String): List<ContentSummaryDto> {
        return unwrap(api.search(query)).results ?: emptyList()
    }

    /** Backdrop URL from TMDB movie search: tries the original title, then the title; prefers a release-year match. */
    suspend fun getTmdbBackdropUrl(title: String?, originalTitle: String?, year: String?): String? {
        val tmdb = tmdbApi ?: return null
        val key = tmdbApiKey
        if (key.isBlank()) return null

        suspend fun searchAndPick(query: String): String? {
            if (query.isBlank()) return null
            return try {
                val res = tmdb.searchMovieEn(key, query)
                // Keeps the first four digits, so "2019-05-01" becomes 2019. A year string without
                // digits gives null and skips the year match.
                val yr = year?.filter { it.isDigit() }?.take(4)?.toIntOrNull()
                val hit = when {
                    // Prefers a result that has a backdrop and was released in that year;
                    // otherwise takes the first result with any backdrop.
                    yr != null -> res.results.firstOrNull {
                        it.backdropPath != null && it.releaseDate?.startsWith(yr.toString()) == true
                    } ?: res.results.firstOrNull { it.backdropPath != null }
                    else -> res.results.firstOrNull { it.backdropPath != null }
                }
                hit?.backdropUrlW1280
            } catch (_: Throwable) {
                null
            }
        }

        // Blank or missing titles return null inside searchAndPick without a network call.
        return searchAndPick(originalTitle?.trim().orEmpty())
            ?: searchAndPick(title?.trim().orEmpty())
    }

    suspend fun getPlans(): List<PlanDto> {
        return unwrap(api.getPlans()) ?: emptyList()
    }

    suspend fun getSubscription(): SubscriptionDto {
        return unwrap(api.getSubscription())
    }

    suspend fun getFavorites(): List<ContentSummaryDto> {
        return unwrap(api.getFavorites())?.items ?: emptyList()
    }

    suspend fun addFavorite(contentId: Long, contentType: String) {
        unwrapUnit(api.addFavorite(FavoriteRequest(movieId = contentId)))
    }

    suspend fun removeFavorite(contentId: Long, contentType: String) {
        unwrapUnit(api.removeFavorite(FavoriteRequest(movieId = contentId)))
    }

    suspend fun createOrder(planId: Long): CreateOrderDto {
        return unwrap(api.createOrder(CreateOrderRequest(planId = planId)))
    }

    private fun <T> unwrap(response: ApiResponse<T>): T {
        if (!response.success) error(response.message ?: "درخواست ناموفق بود")
        // A success flag with null data is still treated as a failure here; use unwrapUnit for
        // endpoints without a body.
        return response.data ?: error("پاسخ سرور خالی است")
    }

    private fun <T> unwrapUnit(response: ApiResponse<T>) {
        // Data is ignored, so a successful response with no body still passes.
        if (!response.success) error(response.message ?: "درخواست ناموفق بود")
    }

    private fun inferTotalPages(totalCount: Int?, perPage: Int): Int? {
        if (totalCount == null || perPage <= 0) return null
        // Ceiling division: 45 items at 20 per page gives (45+19)/20 = 3, and a count of 0 is
        // raised to 1 page.
        return ((totalCount + perPage - 1) / perPage).coerceAtLeast(1)
    }
}

/**
 * HttpException is matched first, by status code. Codes 500 to 599 share one message, and any
 * other unlisted code shows its number. UnknownHostException, SocketTimeoutException and
 * ConnectException are subclasses of IOException, so they must stay above that branch or they
 * would get its generic message. IllegalStateException, raised by the repository's envelope
 * checks, shows its own message after sanitizing.
 */
fun Throwable.toUserMessage(): String = when (this) {
    is HttpException -> when (code()) {
        400 -> "اطلاعات واردشده نادرست است."
        401 -> "لطفاً ابتدا وارد حساب خود شوید."
        403 -> "دسترسی به این بخش امکان‌پذیر نیست."
        404 -> "محتوای مورد نظر یافت نشد."
        408 -> "اتصال با سرور بیش از حد طول کشید."
        429 -> "تعداد درخواست‌ها زیاد است. کمی صبر کنید."
        in 500..599 -> "خطای سرور. لطفاً دقایقی دیگر تلاش کنید."
        else -> "خطای سرور (${code()})"
    }
    is UnknownHostException -> "اتصال به اینترنت برقرار نیست. اینترنت خود را بررسی کنید."
    is SocketTimeoutException -> "اتصال بیش از حد طول کشید. دوباره تلاش کنید."
    is ConnectException -> "اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید."
    is IOException -> "خطا در اتصال به شبکه. اینترنت خود را بررسی کنید."
    is IllegalStateException -> message?.let { sanitizeForUser(it) } ?: "خطای پردازش پاسخ"
    else -> "خطای ناشناخته. دوباره تلاش کنید."
}

// Strips URLs, hosts, IP addresses, ports, paths and timeout details before showing a message.
private fun sanitizeForUser(input: String): String {
    // The alternatives remove, in order: full http or https URLs, dotted host names with an
    // optional path, IPv4 addresses with an optional port, colon-separated IPv6-like text, bare
    // ports, slash paths, and "after N ms" timing. For example, "timeout after 3000ms" becomes
    // "timeout".
    val withoutSensitive = input
        .replace(
            Regex(
                """(?:https?://[^\s]+)|(?:(?:[a-zA-Z0-9-]+\.)+[a-zA-Z]{2,}(?:/[^\s]*)?)|(?:\d{1,3}(?:\.\d{1,3}){3}(?::\d+)?)|(?:\[?[0-9a-fA-F]*:[0-9a-fA-F]*:[0-9a-fA-F:]*]?(?::\d+)?)|(?::\d{2,5})|(?:/[^\s]+)|(?:after\s+\d+ms)""",
                RegexOption.IGNORE_CASE
            ),
            ""
        )
        .trim()
    // Removing matches can leave runs of spaces in mid-sentence, so they collapse to one.
    val cleaned = withoutSensitive
        .replace(Regex("""\s{2,}"""), " ")
        .trim()
    // If almost nothing survives, for example a message that was only a URL, a generic connection
    // message replaces it.
    return if (cleaned.length < 4) "خطا در ارتباط با سرور." else cleaned
}
