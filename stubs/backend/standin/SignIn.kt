// Stand-in for the app's sign-in (not part of the app): one-time codes by mobile (the code is
// printed on the console instead of being sent by SMS), register / login / logout by username and
// password, and the bearer tokens that decide who is signed in. State lives in memory only.
package standin

import java.security.MessageDigest
import java.security.SecureRandom

internal class User(
    val id: Long,
    val username: String?,
    val email: String?,
    val name: String?,
    val mobile: String?,
    val registeredAt: Long,
    private val salt: String?,
    private val passwordHash: String?,
) {
    /** Post ids (movies or series), newest first when listed. */
    val favorites = LinkedHashSet<Long>()

    fun passwordMatches(password: String) = passwordHash != null && hash(salt!!, password) == passwordHash
}

/** The outcome of a sign-in call: HTTP status and body. */
internal class Answer(val status: Int, val body: Any)

internal class SignInStandIn(private val clock: () -> Long) {
    private val random = SecureRandom()
    private val users = mutableListOf<User>()
    private val tokens = HashMap<String, Long>()

    private class PendingCode(val code: String, val expiresAt: Long)
    private val codes = HashMap<String, PendingCode>()
    private val sends = HashMap<String, MutableList<Long>>()

    fun userFor(token: String?): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }

    fun lastCodeSentTo(mobile: String): String? = codes[mobile.asciiDigits()]?.code

    // ── one-time code ───────────────────────────────────────────────────────

    fun sendOtp(rawMobile: String?): Answer {
        val mobile = rawMobile?.trim()?.asciiDigits()
        if (mobile == null || !MOBILE.matches(mobile)) return Answer(200, fail("invalid_mobile"))
        val now = clock()
        val recent = sends.getOrPut(mobile) { mutableListOf() }.apply { removeAll { now - it >= SEND_WINDOW_MS } }
        if (recent.size >= MAX_SENDS_PER_WINDOW) return Answer(429, fail("too_many_requests"))
        recent += now

        val code = random.nextInt(1_000_000).toString().padStart(6, '0')
        codes[mobile] = PendingCode(code, now + CODE_LIFETIME_MS)
        println("[stand-in sign-in] one-time code for $mobile: $code")

        val user = users.firstOrNull { it.mobile == mobile }
        return Answer(200, ok(linkedMapOf(
            "status" to "sent",
            "is_new" to (user == null),
            "user" to user?.let { otpUser(it) },
        ), message = "کد تأیید ارسال شد"))
    }

    fun verifyOtp(rawMobile: String?, rawCode: String?, rawName: String?): Answer {
        val mobile = rawMobile?.trim()?.asciiDigits()
        if (mobile == null || !MOBILE.matches(mobile)) return Answer(200, fail("invalid_mobile"))
        val pending = codes[mobile] ?: return Answer(200, fail("invalid_code"))
        if (clock() >= pending.expiresAt) return Answer(200, fail("code_expired"))
        if (rawCode?.trim()?.asciiDigits() != pending.code) return Answer(200, fail("invalid_code"))

        var user = users.firstOrNull { it.mobile == mobile }
        val isNew = user == null
        if (user == null) {
            val name = rawName?.trim().orEmpty()
            // The code stays valid, so the user can send it again with a name.
            if (name.isEmpty()) return Answer(200, fail("برای حساب تازه نام لازم است"))
            user = addUser(username = null, email = null, name = name, mobile = mobile, password = null)
        }
        codes.remove(mobile)
        return Answer(200, ok(linkedMapOf(
            "token" to issueToken(user),
            "is_new" to isNew,
            "user" to otpUser(user),
        ), message = "ورود انجام شد"))
    }

    // ── username and password ───────────────────────────────────────────────

    fun register(username: String?, email: String?, password: String?): Answer {
        val u = username?.trim().orEmpty()
        val e = email?.trim().orEmpty()
        val p = password.orEmpty()
        val problem = when {
            u.isEmpty() -> "نام کاربری لازم است"
            !EMAIL.matches(e) -> "ایمیل معتبر نیست"
            p.length < 6 -> "رمز عبور باید دست‌کم ۶ نویسه باشد"
            users.any { it.username.equals(u, ignoreCase = true) } -> "این نام کاربری قبلاً ثبت شده است"
            users.any { it.email.equals(e, ignoreCase = true) } -> "این ایمیل قبلاً ثبت شده است"
            else -> null
        }
        if (problem != null) return Answer(200, fail(problem))
        val user = addUser(username = u, email = e, name = u, mobile = null, password = p)
        return Answer(200, ok(linkedMapOf("id" to user.id, "username" to user.username, "email" to user.email), message = "ثبت‌نام انجام شد"))
    }

    fun login(username: String?, password: String?): Answer {
        val u = username?.trim().orEmpty()
        val user = users.firstOrNull { it.username.equals(u, ignoreCase = true) || it.email.equals(u, ignoreCase = true) }
        if (u.isEmpty() || user == null || !user.passwordMatches(password.orEmpty())) {
            return Answer(200, fail("نام کاربری یا رمز عبور نادرست است"))
        }
        return Answer(200, ok(linkedMapOf(
            "token" to issueToken(user),
            "user" to linkedMapOf("id" to user.id, "username" to user.username, "name" to user.name),
        ), message = "ورود انجام شد"))
    }

    /** Ends the session of [token]; the token no longer signs anyone in. */
    fun logout(token: String?): Answer {
        if (token == null || tokens.remove(token) == null) return Answer(401, fail("unauthorized"))
        return Answer(200, ok(null, message = "از حساب خارج شدید"))
    }

    // ── internals ───────────────────────────────────────────────────────────

    private fun otpUser(user: User) = linkedMapOf("id" to user.id, "name" to user.name, "mobile" to user.mobile)

    private fun addUser(username: String?, email: String?, name: String?, mobile: String?, password: String?): User {
        val salt = password?.let { hex(ByteArray(8).also(random::nextBytes)) }
        val user = User(
            id = (users.maxOfOrNull { it.id } ?: 0) + 1,
            username = username, email = email, name = name, mobile = mobile, registeredAt = clock(),
            salt = salt, passwordHash = password?.let { hash(salt!!, it) },
        )
        users += user
        return user
    }

    private fun issueToken(user: User): String {
        val token = hex(ByteArray(24).also(random::nextBytes))
        tokens[token] = user.id
        return token
    }

    companion object {
        private val MOBILE = Regex("^09\\d{9}$")
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        const val CODE_LIFETIME_MS = 120_000L
        const val SEND_WINDOW_MS = 10 * 60_000L
        const val MAX_SENDS_PER_WINDOW = 5
    }
}

private fun hex(bytes: ByteArray) = bytes.joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }

private fun hash(salt: String, password: String) =
    hex(MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()))
