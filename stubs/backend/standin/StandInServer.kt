// Stand-in for the app's backend, sign-in, billing, TMDB and media hosts (not part of the app):
// one small HTTP server on 127.0.0.1 that the app and its tests talk to instead of the real
// services, which cannot be had here. State is in memory; the catalog is stubs/backend/catalog.json.
//
//   backend  http://127.0.0.1:<port>/api/        (MoodTvApi, OtpApiService)
//   TMDB     http://127.0.0.1:<port>/tmdb/3/     images under /tmdb/images/
//   media    /images/... (PNG), /files/... (download links), /pay/... (payment page, takes no payment)
//
// In a test: `val server = StandInServer(0).start()` (0 = any free port, see [port]), then
// `server.stop()`. Run alone: `StandInServer.main(arrayOf("8089"))`.
package standin

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServer @JvmOverloads constructor(
    private val requestedPort: Int = DEFAULT_PORT,
    catalogFile: File = Catalog.defaultFile(),
    /** Current time in milliseconds; a test may pass its own to age one-time codes and subscriptions. */
    clock: () -> Long = System::currentTimeMillis,
    /** The only TMDB key it takes; by default the one that the app's settings name. */
    tmdbApiKey: String = configuredTmdbKey(),
) {
    private val catalog = Catalog.load(catalogFile)
    private val signIn = SignInStandIn(clock)
    private val billing = BillingStandIn(catalog, clock)
    private val backend = BackendStandIn(catalog, signIn, billing)
    private val tmdb = TmdbStandIn(catalog, tmdbApiKey)
    private val media = MediaStandIn(catalog)

    /** Guards all in-memory state (users, tokens, codes, favorites, orders, subscriptions). */
    private val lock = Any()

    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** The port it listens on (the one picked by the system when started with port 0). */
    val port: Int get() = http?.address?.port ?: requestedPort

    val baseUrl: String get() = "http://127.0.0.1:$port/"
    /** Base URL of MoodTvApi and OtpApiService. */
    val apiBaseUrl: String get() = "${baseUrl}api/"
    /** Base URL of the TMDB API (v3). */
    val tmdbBaseUrl: String get() = "${baseUrl}tmdb/3/"
    /** Base of TMDB image URLs: append a size and the poster_path / backdrop_path, e.g. "t/p/w500/p70001.png". */
    val tmdbImageBaseUrl: String get() = "${baseUrl}tmdb/images/"

    @Synchronized
    fun start(): StandInServer {
        if (http != null) return this
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        server.createContext("/api/", handler { synchronized(lock) { backend.handle(it) } })
        server.createContext("/pay/", handler { synchronized(lock) { billing.paymentPage(it) } })
        // TMDB itself answers over HTTPS on its own host; here it shares this plain-HTTP loopback
        // server with the backend and media routes.
        server.createContext("/tmdb/3/", handler { tmdb.handle(it) })
        server.createContext("/tmdb/images/", handler { media.image(it) })
        server.createContext("/images/", handler { media.image(it) })
        server.createContext("/files/", handler { media.file(it) })
        server.createContext("/", handler { throw apiError(404, "not_found") })
        val workers = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
        server.executor = workers
        server.start()
        http = server
        pool = workers
        return this
    }

    @Synchronized
    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    // ── for tests only: in-process calls, no URL leads here ─────────────────

    /**
     * Billing: marks the order paid, which makes its user's subscription active for the plan's
     * days (profile and subscription then say so). False when there is no such unpaid order.
     */
    fun markOrderPaid(orderId: Long): Boolean = synchronized(lock) { billing.markPaid(orderId) }

    /** Ids of all orders made so far, oldest first (create-order also returns its order_id). */
    fun orderIds(): List<Long> = synchronized(lock) { billing.orderIds() }

    /** The newest order's id, or null when none was made. */
    fun latestOrderId(): Long? = orderIds().lastOrNull()

    /** Sign-in: the code last "sent" to [mobile] and not yet used, as printed on the console. */
    fun lastCodeSentTo(mobile: String): String? = synchronized(lock) { signIn.lastCodeSentTo(mobile) }

    private fun handler(block: (Call) -> Unit) = HttpHandler { exchange ->
        val call = Call(exchange)
        try {
            block(call)
        } catch (e: HttpError) {
            call.json(e.status, e.body)
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { call.json(500, fail("server_error")) }
        } finally {
            exchange.close()
        }
    }

    companion object {
        const val DEFAULT_PORT = 8089

        /** tmdb_api_key of the app's settings (src/main/res/values/config.xml). */
        fun configuredTmdbKey(): String {
            val config = Catalog.defaultFile("src/main/res/values/config.xml").readText()
            return Regex("""<string name="tmdb_api_key"[^>]*>([^<]*)</string>""").find(config)!!.groupValues[1]
        }

        /** Starts the stand-in on the port given (default 8089) and runs until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: DEFAULT_PORT
            val server = StandInServer(port).start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("MoodTV stand-in listening on ${server.baseUrl}")
            println("  backend (MoodTvApi, OtpApiService): ${server.apiBaseUrl}")
            println("  TMDB: ${server.tmdbBaseUrl}  images: ${server.tmdbImageBaseUrl}")
            println("  one-time codes and served downloads are printed below; Ctrl+C stops it.")
            Thread.currentThread().join()
        }
    }
}
