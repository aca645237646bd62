// Stand-in for TMDB (not part of the app): under /tmdb/3/ it answers discover/movie, movie/popular,
// movie/{id} (with append_to_response=videos,release_dates) and search/movie in TMDB's own
// snake_case JSON, from the TMDB part of catalog.json. Like TMDB, which takes only the keys it
// issued, it takes only [apiKey] (the app's tmdb_api_key setting). Images are served by
// MediaStandIn under /tmdb/images/.
package standin

internal class TmdbStandIn(private val catalog: Catalog, private val apiKey: String) {

    fun handle(call: Call) {
        // TMDB also takes a read access token as Authorization: Bearer instead of api_key; this
        // stub reads only the api_key query parameter.
        if (call.query["api_key"] != apiKey) {
            throw HttpError(401, tmdbError(7, "Invalid API key: You must be granted a valid key."))
        }
        if (call.method != "GET") throw HttpError(405, tmdbError(3, "Invalid request method."))
        val parts = call.subPath("/tmdb/3/").split('/')
        when {
            parts == listOf("discover", "movie") -> call.json(200, page(call, discover(call.query["with_genres"])))
            parts == listOf("movie", "popular") -> call.json(200, page(call, byPopularity(catalog.tmdbMovies)))
            parts == listOf("search", "movie") -> call.json(200, page(call, search(call.query["query"])))
            parts.size == 2 && parts[0] == "movie" && parts[1].toLongOrNull() != null -> {
                val movie = catalog.tmdbMovies.firstOrNull { it.id == parts[1].toLong() }
                    ?: throw HttpError(404, tmdbError(34, "The resource you requested could not be found."))
                val append = call.query["append_to_response"].orEmpty().split(',').map { it.trim() }.toSet()
                call.json(200, details(movie, append))
            }
            else -> throw HttpError(404, tmdbError(34, "The resource you requested could not be found."))
        }
    }

    private fun tmdbError(code: Int, message: String) =
        linkedMapOf("status_code" to code, "status_message" to message, "success" to false)

    private fun byPopularity(list: List<TmdbMovie>) = list.sortedByDescending { it.popularity ?: 0.0 }

    /** TMDB's rule: ids joined by ',' must all match, ids joined by '|' any one. */
    private fun discover(withGenres: String?): List<TmdbMovie> {
        val spec = withGenres?.trim().orEmpty()
        if (spec.isEmpty()) return byPopularity(catalog.tmdbMovies)
        val anyOf = '|' in spec
        val ids = spec.split(',', '|').mapNotNull { it.trim().toIntOrNull() }.toSet()
        return byPopularity(catalog.tmdbMovies.filter { m ->
            val genres = m.genreIds.orEmpty()
            if (anyOf) ids.any { it in genres } else ids.all { it in genres }
        })
    }

    private fun search(query: String?): List<TmdbMovie> {
        val q = query?.trim().orEmpty()
        if (q.isEmpty()) return emptyList()
        return byPopularity(catalog.tmdbMovies.filter {
            it.title.contains(q, ignoreCase = true) || it.originalTitle?.contains(q, ignoreCase = true) == true
        })
    }

    private fun page(call: Call, all: List<TmdbMovie>): Map<String, Any?> {
        // TMDB rejects a page below 1 or above 500 with status_code 22; here page 0 or less reads
        // as 1, with no upper limit.
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return linkedMapOf(
            "page" to page,
            "results" to all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { listItem(it) },
            "total_pages" to (all.size + PAGE_SIZE - 1) / PAGE_SIZE,
            "total_results" to all.size,
        )
    }

    private fun common(m: TmdbMovie) = linkedMapOf<String, Any?>(
        "adult" to false,
        "backdrop_path" to "/b${m.id}.png",
        "id" to m.id,
        "original_language" to m.originalLanguage,
        "original_title" to (m.originalTitle ?: m.title),
        "overview" to m.overview,
        "popularity" to m.popularity,
        "poster_path" to "/p${m.id}.png",
        "release_date" to m.releaseDate,
        "title" to m.title,
        "video" to false,
        "vote_average" to m.voteAverage,
        "vote_count" to m.voteCount,
    )

    private fun listItem(m: TmdbMovie) = common(m).apply { put("genre_ids", m.genreIds.orEmpty()) }

    private fun details(m: TmdbMovie, append: Set<String>) = common(m).apply {
        put("genres", m.genreIds.orEmpty().map { linkedMapOf("id" to it, "name" to catalog.tmdbGenres[it]) })
        put("runtime", m.runtime)
        // Always Released here, whereas TMDB gives each film its own status, such as Post
        // Production or Canceled.
        put("status", "Released")
        if ("videos" in append) {
            put("videos", linkedMapOf("results" to listOfNotNull(m.trailer?.let { key ->
                linkedMapOf("iso_639_1" to "en", "iso_3166_1" to "US", "name" to "Official Trailer",
                    "key" to key, "site" to "YouTube", "size" to 1080, "type" to "Trailer", "official" to true, "id" to "v${m.id}")
            })))
        }
        if ("release_dates" in append) {
            put("release_dates", linkedMapOf("results" to listOfNotNull(m.certification?.let { cert ->
                linkedMapOf("iso_3166_1" to "US", "release_dates" to listOf(
                    linkedMapOf("certification" to cert, "release_date" to "${m.releaseDate}T00:00:00.000Z", "type" to 3, "note" to ""),
                ))
            })))
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
