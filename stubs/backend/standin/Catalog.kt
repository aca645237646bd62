// Stand-in data (not part of the app): the catalog the stand-in backend and the stand-in TMDB
// serve, read from stubs/backend/catalog.json. The big category's movies are made from a template
// there, so the file stays small.
package standin

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import java.util.Locale

// ── catalog.json as written ─────────────────────────────────────────────────

internal class CatalogJson(
    val categories: List<CategoryJson>? = null,
    val movies: List<MovieJson>? = null,
    val series: List<SeriesJson>? = null,
    val plans: List<JsonObject>? = null,
    val tmdb: TmdbJson? = null,
)

internal class CategoryJson(
    val id: Long? = null,
    val slug: String? = null,
    val name: String? = null,
    val color: String? = null,
    val tagline: String? = null,
    val movies: List<Long>? = null,
    /** Movies made from a template and added to this category after [movies]. */
    val generate: GenerateJson? = null,
)

internal class GenerateJson(
    val count: Int? = null,
    val firstId: Long? = null,
    /** "{n}" is replaced by the movie's number, 1 to count. */
    val title: String? = null,
    val originalTitle: String? = null,
    val yearFrom: Int? = null,
    val genre: List<String>? = null,
    val country: String? = null,
)

internal class MovieJson(
    val id: Long? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val description: String? = null,
    val year: String? = null,
    val imdb: String? = null,
    val duration: String? = null,
    val country: String? = null,
    val genre: List<String>? = null,
    val actors: String? = null,
    val director: String? = null,
    /** Whether the movie has its own backdrop image (else the app falls back to the poster). */
    val background: Boolean? = null,
    /** Qualities offered; 480p, 720p and 1080p when absent. */
    val downloads: List<DownloadJson>? = null,
    /** Whether its downloads carry a subtitle link. */
    val subtitle: Boolean? = null,
)

internal class DownloadJson(
    val quality: String? = null,
    /** The file-name part for this quality, when the quality label is not fit for a URL. */
    val file: String? = null,
)

internal class SeriesJson(
    val id: Long? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val plot: String? = null,
    val year: String? = null,
    val imdb: String? = null,
    val votes: String? = null,
    val genre: List<String>? = null,
    val country: String? = null,
    val age: String? = null,
    val runtime: String? = null,
    /** Episodes in each season, in order. */
    val seasons: List<Int>? = null,
)

internal class TmdbJson(
    val genres: List<TmdbGenre>? = null,
    val movies: List<TmdbMovie>? = null,
)

internal class TmdbGenre(val id: Int = 0, val name: String = "")

internal class TmdbMovie(
    val id: Long = 0,
    val title: String = "",
    val originalTitle: String? = null,
    val originalLanguage: String? = null,
    val overview: String? = null,
    val releaseDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val popularity: Double? = null,
    val runtime: Int? = null,
    val genreIds: List<Int>? = null,
    /** US theatrical certification; absent means no US release entry. */
    val certification: String? = null,
    /** YouTube key of the trailer; absent means no videos. */
    val trailer: String? = null,
)

// ── the catalog as served ───────────────────────────────────────────────────

internal class Download(val quality: String, val file: String, val subtitleFile: String?)

internal class Movie(
    val id: Long, val title: String, val originalTitle: String?, val description: String?,
    val year: String?, val imdb: String?, val duration: String?, val country: String?,
    val genre: List<String>, val actors: String?, val director: String?,
    val hasBackground: Boolean, val downloads: List<Download>,
)

internal class Episode(val number: Int, val title: String, val downloads: List<Download>)

internal class Season(val number: Int, val episodes: List<Episode>)

internal class Series(val json: SeriesJson, val id: Long, val seasons: List<Season>) {
    /** Counted on each details request. */
    var views: Long = 0
}

internal class Category(
    val id: Long, val slug: String, val name: String, val color: String?, val tagline: String?,
    val movieIds: List<Long>,
)

internal class Catalog(
    val movies: Map<Long, Movie>,
    val series: Map<Long, Series>,
    val categories: List<Category>,
    val plans: List<JsonObject>,
    val tmdbGenres: Map<Int, String>,
    val tmdbMovies: List<TmdbMovie>,
) {
    /** Every file the stand-in serves under /files/, with what it is. */
    val files: Map<String, String> = buildMap {
        fun add(what: String, downloads: List<Download>) = downloads.forEach { d ->
            put(d.file, "$what — ${d.quality}")
            d.subtitleFile?.let { put(it, "$what — subtitle") }
        }
        movies.values.forEach { add(it.title, it.downloads) }
        series.values.forEach { s ->
            s.seasons.forEach { season -> season.episodes.forEach { e -> add("${s.json.title} S${season.number}E${e.number}", e.downloads) } }
        }
    }

    fun plan(id: Long): JsonObject? = plans.firstOrNull { it.string("ID")?.toLongOrNull() == id }

    companion object {
        private val catalogGson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        /**
         * [relative] (by default stubs/backend/catalog.json) under the working directory, else
         * beside the compiled classes' project.
         */
        fun defaultFile(relative: String = "stubs/backend/catalog.json"): File {
            val fromClasses = runCatching {
                // target/test-classes -> project root
                File(Catalog::class.java.protectionDomain.codeSource.location.toURI()).parentFile?.parentFile?.resolve(relative)
            }.getOrNull()
            // The path under the working directory wins when it exists; when neither exists, that
            // File is returned anyway and load then fails its require.
            return listOfNotNull(File(relative), fromClasses).firstOrNull { it.isFile } ?: File(relative)
        }

        fun load(file: File): Catalog {
            require(file.isFile) { "stand-in catalog not found: ${file.absolutePath}" }
            val json = catalogGson.fromJson(file.readText(), CatalogJson::class.java)
            val movies = LinkedHashMap<Long, Movie>()
            // Listed movies go in first, so a generated movie with the same id replaces the listed
            // one; a movie without an id makes the !! throw.
            json.movies.orEmpty().forEach { m -> movies[m.id!!] = movieOf(m) }

            val categories = json.categories.orEmpty().map { c ->
                val made = c.generate?.let { g -> generate(g, c.name.orEmpty()) }.orEmpty()
                made.forEach { movies[it.id] = it }
                val ids = c.movies.orEmpty() + made.map { it.id }
                // Ids are checked after this category's generated movies are added, so a category
                // may list ids generated by itself or by earlier categories, but not by later
                // ones.
                ids.forEach { require(it in movies) { "category ${c.id} lists unknown movie $it" } }
                Category(c.id!!, c.slug.orEmpty(), c.name.orEmpty(), c.color, c.tagline, ids)
            }
            val series = json.series.orEmpty().associate { s -> s.id!! to seriesOf(s) }
            return Catalog(
                movies = movies,
                series = series,
                categories = categories,
                plans = json.plans.orEmpty(),
                tmdbGenres = json.tmdb?.genres.orEmpty().associate { it.id to it.name },
                tmdbMovies = json.tmdb?.movies.orEmpty(),
            )
        }

        private val DEFAULT_QUALITIES = listOf("480p", "720p", "1080p").map { DownloadJson(it) }

        private fun downloadsOf(prefix: String, list: List<DownloadJson>, subtitleFile: String?) = list.map { d ->
            val quality = d.quality.orEmpty()
            // A quality with its own file name gets no subtitle even when the movie has one; for
            // example, movie 7 at 720p with no file name gives 7-720p.mp4.
            Download(quality, "$prefix-${d.file ?: quality}.mp4", subtitleFile.takeIf { d.file == null })
        }

        private fun movieOf(m: MovieJson): Movie {
            val id = m.id!!
            return Movie(
                id, m.title.orEmpty(), m.originalTitle, m.description, m.year, m.imdb, m.duration, m.country,
                m.genre.orEmpty(), m.actors, m.director, m.background == true,
                downloadsOf("$id", m.downloads ?: DEFAULT_QUALITIES, "$id.srt".takeIf { m.subtitle == true }),
            )
        }

        private fun generate(g: GenerateJson, categoryName: String): List<Movie> = (0 until (g.count ?: 0)).map { i ->
            val n = i + 1
            val id = g.firstId!! + i
            // Values cycle with the index: i = 3 gives year yearFrom + 3, imdb 5.0 + 21 / 10.0 =
            // 7.1 and a duration of 85 + 39 = 124 minutes.
            Movie(
                id = id,
                title = g.title.orEmpty().replace("{n}", "$n"),
                originalTitle = g.originalTitle?.replace("{n}", "$n"),
                description = "فیلم شماره $n از دستهٔ «$categoryName» در کاتالوگ آزمایشی.",
                year = "${(g.yearFrom ?: 2000) + i % 25}",
                imdb = String.format(Locale.US, "%.1f", 5.0 + (i * 7 % 40) / 10.0),
                duration = "${85 + (i * 13) % 60} دقیقه",
                country = g.country,
                genre = g.genre.orEmpty(),
                actors = null,
                director = null,
                hasBackground = i % 2 == 0,
                downloads = downloadsOf("$id", DEFAULT_QUALITIES, null),
            )
        }

        private fun seriesOf(s: SeriesJson): Series {
            val id = s.id!!
            val seasons = s.seasons.orEmpty().mapIndexed { si, count ->
                val season = si + 1
                Season(season, (1..count).map { e ->
                    Episode(e, "قسمت $e", downloadsOf("$id-s${season}e$e", listOf(DownloadJson("480p"), DownloadJson("720p")), null))
                })
            }
            return Series(s, id, seasons)
        }
    }
}
