// Stand-in for the app's backend (not part of the app): every path of MoodTvApi and OtpApiService
// under /api/, answering in the shapes the app's DTOs read, from the catalog and the in-memory
// state of the sign-in and billing stand-ins.
package standin

internal class BackendStandIn(
    private val catalog: Catalog,
    private val signIn: SignInStandIn,
    private val billing: BillingStandIn,
) {
    fun handle(call: Call) {
        val path = call.subPath("/api/")
        val parts = path.split('/')
        val id = parts.getOrNull(1)?.toLongOrNull()
        // A path of two segments with a numeric second one is routed under an {id} pattern, so
        // movie/42 matches "GET movie/{id}" with id 42, while movie/abc keeps its literal path and
        // falls to the 404 branch.
        val route = if (parts.size == 2 && id != null) "${parts[0]}/{id}" else path
        when ("${call.method} $route") {
            "GET movie-categories" -> call.json(200, ok(categories(call)))
            "GET movie-category/{id}" -> call.json(200, ok(categoryPage(call, id!!)))
            "GET movie/{id}" -> call.json(200, ok(movieDetails(call, id!!)))
            "GET movies" -> call.json(200, ok(moviesPage(call)))
            "GET series" -> seriesPage(call)
            "GET series/{id}" -> call.json(200, ok(seriesDetails(call, id!!)))
            "GET search" -> call.json(200, ok(search(call)))

            "GET favorites" -> {
                val user = requireUser(call)
                // Favorites are kept in insertion order and listed newest first; an id no longer
                // in the catalog is dropped by mapNotNull, and count is taken from the listed
                // items only.
                val items = user.favorites.reversed().mapNotNull { summaryOf(call, it) }
                call.json(200, ok(linkedMapOf("items" to items, "count" to items.size)))
            }
            "POST add-favorite" -> {
                val user = requireUser(call)
                val postId = postId(call)
                val added = user.favorites.add(postId)
                call.json(200, ok(null, message = if (added) "به علاقه‌مندی‌ها اضافه شد" else "از قبل در علاقه‌مندی‌ها بود"))
            }
            "POST remove-favorite" -> {
                val user = requireUser(call)
                val removed = user.favorites.remove(postId(call))
                call.json(200, ok(null, message = if (removed) "از علاقه‌مندی‌ها حذف شد" else "در علاقه‌مندی‌ها نبود"))
            }

            // Unlike the rest, profile is not read through ApiResponse: {success, message, data}.
            "GET profile" -> {
                val user = requireUser(call)
                call.json(200, linkedMapOf("success" to true, "data" to linkedMapOf(
                    "id" to user.id,
                    "username" to user.username,
                    "name" to user.name,
                    "email" to user.email,
                    "mobile" to user.mobile,
                    "registered_date" to BillingStandIn.format(user.registeredAt),
                    "active" to true,
                    "subscription" to billing.subscriptionInfo(user),
                )))
            }
            "GET subscription" -> call.json(200, ok(billing.subscription(requireUser(call))))
            "GET plans" -> call.json(200, ok(catalog.plans))
            "POST create-order" -> {
                val user = requireUser(call)
                val planId = call.body.long("plan_id") ?: throw apiError(400, "plan_id لازم است")
                val order = billing.createOrder(user, planId)
                if (order == null) {
                    call.json(200, fail("پلن یافت نشد"))
                } else {
                    val url = "${call.origin}/pay/${order.id}?token=${order.token}"
                    call.json(200, ok(linkedMapOf(
                        "order_id" to order.id,
                        "token" to order.token,
                        "gateway" to "stand-in",
                        "payment_url" to url,
                        "payment_method" to "qr",
                        "payment_page" to url,
                    )))
                }
            }

            "POST register" -> answer(call, signIn.register(call.body.string("username"), call.body.string("email"), call.body.string("password")))
            "POST login" -> answer(call, signIn.login(call.body.string("username"), call.body.string("password")))
            "POST logout" -> answer(call, signIn.logout(call.bearerToken))
            "POST auth/send-otp" -> answer(call, signIn.sendOtp(call.body.string("mobile")))
            "POST auth/verify-otp" -> answer(call, signIn.verifyOtp(call.body.string("mobile"), call.body.string("code"), call.body.string("name")))

            else -> throw apiError(404, "not_found")
        }
    }

    private fun answer(call: Call, a: Answer) = call.json(a.status, a.body)

    private fun requireUser(call: Call): User = signIn.userFor(call.bearerToken) ?: throw apiError(401, "unauthorized")

    private fun postId(call: Call): Long {
        val id = call.body.long("post_id") ?: throw apiError(400, "post_id لازم است")
        if (id !in catalog.movies && id !in catalog.series) throw apiError(404, "محتوا یافت نشد")
        return id
    }

    private fun pageOf(call: Call) = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1

    /**
     * Pages are 1-based: with size 20, page 3 drops 40 items and takes the next 20, and a page
     * past the end gives an empty list.
     */
    private fun <T> List<T>.page(page: Int, size: Int): List<T> = drop((page - 1) * size).take(size)

    // ── catalog ─────────────────────────────────────────────────────────────

    private fun categories(call: Call): Map<String, Any?> {
        val items = catalog.categories.map { c ->
            linkedMapOf(
                "id" to c.id, "name" to c.name, "slug" to c.slug, "count" to c.movieIds.size,
                "image" to "${call.origin}/images/category/${c.id}.png", "tagline" to c.tagline, "color" to c.color,
            )
        }
        return linkedMapOf("count" to items.size, "items" to items)
    }

    private fun categoryPage(call: Call, id: Long): Map<String, Any?> {
        val category = catalog.categories.firstOrNull { it.id == id } ?: throw apiError(404, "دسته یافت نشد")
        val items = category.movieIds.page(pageOf(call), CATEGORY_PAGE_SIZE).map { movieSummary(call, catalog.movies.getValue(it)) }
        return linkedMapOf("count" to category.movieIds.size, "items" to items)
    }

    /** Total count but no totalPages, so the app infers the pages from count. */
    private fun moviesPage(call: Call): Map<String, Any?> {
        val page = pageOf(call)
        val all = catalog.movies.values.toList()
        return linkedMapOf(
            "items" to all.page(page, MOVIES_PAGE_SIZE).map { movieSummary(call, it) },
            "count" to all.size,
            "currentPage" to page,
        )
    }

    /** A plain list in data, paging in ApiResponse.pagination. */
    private fun seriesPage(call: Call) {
        val page = pageOf(call)
        val all = catalog.series.values.toList()
        val pagination = linkedMapOf(
            "page" to page, "per_page" to SERIES_PAGE_SIZE, "total" to all.size,
            "total_pages" to (all.size + SERIES_PAGE_SIZE - 1) / SERIES_PAGE_SIZE,
        )
        call.json(200, ok(all.page(page, SERIES_PAGE_SIZE).map { seriesSummary(call, it) }, pagination = pagination))
    }

    private fun search(call: Call): Map<String, Any?> {
        val q = call.query["s"]?.trim().orEmpty()
        // A blank or missing query matches nothing, so a search without s returns an empty list
        // rather than everything.
        fun hit(vararg titles: String?) = q.isNotEmpty() && titles.any { it?.contains(q, ignoreCase = true) == true }
        val items = catalog.movies.values.filter { hit(it.title, it.originalTitle) }.map { movieSummary(call, it) } +
            catalog.series.values.filter { hit(it.json.title, it.json.originalTitle) }.map { seriesSummary(call, it) }
        return linkedMapOf("items" to items, "count" to items.size)
    }

    private fun summaryOf(call: Call, postId: Long): Map<String, Any?>? =
        catalog.movies[postId]?.let { movieSummary(call, it) } ?: catalog.series[postId]?.let { seriesSummary(call, it) }

    private fun movieSummary(call: Call, m: Movie) = linkedMapOf(
        "id" to m.id, "title" to m.title, "original_title" to m.originalTitle,
        "poster" to "${call.origin}/images/poster/${m.id}.png",
        "year" to m.year, "imdb" to m.imdb, "duration" to m.duration, "genre" to m.genre, "country" to m.country,
        "content_type" to "movie",
    )

    private fun movieDetails(call: Call, id: Long): Map<String, Any?> {
        val m = catalog.movies[id] ?: throw apiError(404, "فیلم یافت نشد")
        return linkedMapOf(
            "id" to m.id, "title" to m.title, "original_title" to m.originalTitle, "description" to m.description,
            "poster" to "${call.origin}/images/poster/${m.id}.png",
            "background" to if (m.hasBackground) "${call.origin}/images/backdrop/${m.id}.png" else null,
            "year" to m.year, "imdb" to m.imdb, "duration" to m.duration, "country" to m.country, "genre" to m.genre,
            "actors" to m.actors, "director" to m.director,
            "downloads" to downloads(call, m.downloads),
        )
    }

    private fun downloads(call: Call, list: List<Download>) = list.map { d ->
        linkedMapOf(
            "quality" to d.quality,
            "size" to "${MediaStandIn.VIDEO_BYTES / 1024} KB",
            "link" to "${call.origin}/files/${d.file}",
            "subtitle" to d.subtitleFile?.let { "${call.origin}/files/$it" },
        )
    }

    private fun seriesSummary(call: Call, s: Series): LinkedHashMap<String, Any?> {
        val j = s.json
        val last = s.seasons.lastOrNull()
        return linkedMapOf<String, Any?>(
            "id" to s.id, "title" to j.title, "original_title" to j.originalTitle,
            "poster" to "${call.origin}/images/poster/${s.id}.png",
            "year" to j.year, "imdb" to j.imdb, "votes" to j.votes, "genre" to j.genre, "country" to j.country,
            "age" to j.age, "runtime" to j.runtime,
            "update_text" to last?.let { "فصل ${it.number} قسمت ${it.episodes.size}" },
            "seasons_count" to s.seasons.size, "episodes_count" to s.seasons.sumOf { it.episodes.size },
            "views" to s.views, "content_type" to "series",
        )
    }

    private fun seriesDetails(call: Call, id: Long): Map<String, Any?> {
        val s = catalog.series[id] ?: throw apiError(404, "سریال یافت نشد")
        // Each details request bumps the in-memory views counter shared by all callers, and the
        // summary built next already reports the new value.
        s.views++
        return seriesSummary(call, s).apply {
            remove("content_type")
            put("plot", s.json.plot)
            put("seasons", s.seasons.map { season ->
                linkedMapOf("season" to "فصل ${season.number}", "episodes" to season.episodes.map { e ->
                    linkedMapOf("episode" to e.number, "title" to e.title, "downloads" to downloads(call, e.downloads))
                })
            })
        }
    }

    companion object {
        const val CATEGORY_PAGE_SIZE = 25
        const val MOVIES_PAGE_SIZE = 20
        const val SERIES_PAGE_SIZE = 2
    }
}
