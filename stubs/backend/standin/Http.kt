// Stand-in plumbing (not part of the app): how the stand-in backend, sign-in, billing, TMDB and
// media handlers read a request and write JSON or bytes, on the JDK's own HTTP server.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** Thrown by a handler to answer with [status] and the JSON [body]. */
internal class HttpError(val status: Int, val body: Any) : RuntimeException(null, null, false, false)

/** The backend's error shape: {success: false, message}. */
internal fun apiError(status: Int, message: String) = HttpError(status, fail(message))

internal fun ok(data: Any?, message: String? = null, pagination: Any? = null): Map<String, Any?> =
    linkedMapOf("success" to true, "message" to message, "data" to data, "pagination" to pagination)

internal fun fail(message: String): Map<String, Any?> = linkedMapOf("success" to false, "message" to message)

/** One request and its answer. */
internal class Call(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()

    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)

    /** Scheme, host and port the client used, so links handed out lead back to this server. */
    val origin: String = "http://" + (exchange.requestHeaders.getFirst("Host")?.trim()?.takeIf { it.isNotEmpty() }
        ?: "127.0.0.1:${exchange.localAddress.port}")

    /** The token of `Authorization: Bearer <token>`, or null. */
    val bearerToken: String? = exchange.requestHeaders.getFirst("Authorization")?.trim()
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    /** The decoded path below [context], without leading or trailing slashes. */
    fun subPath(context: String): String = exchange.requestURI.path.removePrefix(context).trim('/')

    /** The request body as a JSON object (a form-encoded body is read into one as well). */
    val body: JsonObject by lazy {
        val text = exchange.requestBody.readBytes().toString(UTF_8)
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        when {
            text.isBlank() -> JsonObject()
            type.startsWith("application/x-www-form-urlencoded") ->
                JsonObject().also { o -> parseForm(text).forEach { (k, v) -> o.addProperty(k, v) } }
            else -> runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
                ?: throw apiError(400, "bad_request")
        }
    }

    fun json(status: Int, value: Any?) =
        send(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(UTF_8))

    fun send(status: Int, contentType: String, bytes: ByteArray, headers: Map<String, String> = emptyMap()) {
        exchange.responseHeaders.set("Content-Type", contentType)
        headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
        if (method == "HEAD" || bytes.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}

internal fun JsonObject.string(name: String): String? =
    get(name)?.takeIf { it.isJsonPrimitive }?.asString

/** A number sent either as a JSON number or as a numeric string. */
internal fun JsonObject.long(name: String): Long? =
    (get(name) as? JsonPrimitive)?.let { p -> if (p.isNumber) p.asDouble.toLong().takeIf { it.toDouble() == p.asDouble } else p.asString.trim().toLongOrNull() }

internal fun parseForm(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        val i = pair.indexOf('=')
        val k = if (i < 0) pair else pair.substring(0, i)
        val v = if (i < 0) "" else pair.substring(i + 1)
        URLDecoder.decode(k, UTF_8) to URLDecoder.decode(v, UTF_8)
    }

/** Persian and Arabic-Indic digits read as ASCII digits. */
internal fun String.asciiDigits(): String = map { c ->
    when (c) {
        in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
        in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
        else -> c
    }
}.joinToString("")

