package com.app.moodtv.data.repository

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Branch order matters: UnknownHostException, SocketTimeoutException and ConnectException are
 * IOException subclasses, so they must come before the IOException branch. Only
 * IllegalStateException messages reach the user, and only after sanitizing.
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
    val withoutSensitive = input
        .replace(
            Regex(
                """(?:https?://[^\s]+)|(?:(?:[a-zA-Z0-9-]+\.)+[a-zA-Z]{2,}(?:/[^\s]*)?)|(?:\d{1,3}(?:\.\d{1,3}){3}(?::\d+)?)|(?:\[?[0-9a-fA-F:]+]?(?::\d+)?)|(?::\d{2,5})|(?:/[^\s]+)|(?:after\s+\d+ms)""",
                RegexOption.IGNORE_CASE
            ),
            ""
        )
        .trim()
    // Removing matches can leave runs of spaces, so these are collapsed to one.
    val cleaned = withoutSensitive
        .replace(Regex("""\s{2,}"""), " ")
        .trim()
    // Anything under 4 characters left, including an empty string after everything was stripped,
    // gets the generic message.
    return if (cleaned.length < 4) "خطا در ارتباط با سرور." else cleaned
}
