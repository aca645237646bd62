/*
 * Calls AppRepository directly against the test server, wiring ApiConfig and both APIs from the
 * app's string resources. The base URLs must be set before the APIs are built. A token variable
 * read through a lambda lets the test sign in halfway through. Paging, series filtering, details,
 * the subscription and the TMDB backdrop lookup are checked in one blocking run, and the server is
 * stopped in finally even when an assertion fails.
 */
package com.app.moodtv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.moodtv.data.remote.ApiConfig
import com.app.moodtv.data.repository.AppRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import standin.StandInServer

/** AppRepository's catalog calls that no screen uses yet, wired as the app wires them. */
@RunWith(AndroidJUnit4::class)
class CatalogCallsTest {
    @Test fun catalogCalls() {
        val server = StandInServer(8089).start()
        try {
            val ctx = ApplicationProvider.getApplicationContext<Context>()
            // Set before createApi and createTmdbApi are called below, because they are global
            // settings.
            ApiConfig.baseUrl = ctx.getString(R.string.api_base_url)
            ApiConfig.tmdbBaseUrl = ctx.getString(R.string.tmdb_base_url)
            ApiConfig.tmdbImageBaseUrl = ctx.getString(R.string.tmdb_image_base_url)
            var token: String? = null
            // The lambda reads token each time it is called, so the assignment after login changes
            // what it returns.
            val repo = AppRepository(ApiConfig.createApi { token }, ApiConfig.createTmdbApi(), ctx.getString(R.string.tmdb_api_key))
            runBlocking {
                // movies: 108 in all, 20 a page, no totalPages from the server
                val movies = repo.getMovies(2, 20)
                // 108 movies at 20 a page gives 5.4, so 6 pages, worked out here because the
                // server sends none.
                assertEquals(listOf(2, 6, 20), listOf(movies.currentPage, movies.totalPages, movies.movies?.size))

                // series: the page's items filtered by title or original title; paging from the server
                val all = repo.getSeries(1, 10, null)
                assertEquals(listOf(501L, 502L), all.series?.map { it.id })
                // Spaces around the query are ignored; only 503 matches on page 2, and the server
                // still reports 3 in all over 2 pages.
                val hit = repo.getSeries(2, 10, " breaking ")
                assertEquals(listOf(503L), hit.series?.map { it.id })
                assertEquals(listOf(2, 2, 3, 2), listOf(hit.currentPage, hit.perPage, hit.total, hit.totalPages))
                // Page 1 has no match, so the result is an empty list, not null.
                assertEquals(emptyList<Any>(), repo.getSeries(1, 10, "breaking").series)

                val details = repo.getSeriesDetails(501)
                println("SERIES 501: ${details.title} ${details.seasons?.map { it.season }}")
                assertEquals(2, details.seasons?.size)
                assertFalse(details.description.isNullOrBlank())

                // subscription needs a signed-in user
                repo.register("catalog", "catalog@example.com", "secret1")
                token = repo.login("catalog", "secret1").token
                val sub = repo.getSubscription()
                // A newly registered user has no active subscription.
                assertEquals(false, sub.active)

                // TMDB backdrop: original title first, then the title; the year picks among hits
                val images = ctx.getString(R.string.tmdb_image_base_url)
                assertEquals("${images}w1280/b70003.png", repo.getTmdbBackdropUrl("ماتریکس", "The Matrix", "1999"))
                // Here the second argument gives the match, and the year with its prefix still
                // picks among the hits.
                assertEquals("${images}w1280/b70014.png", repo.getTmdbBackdropUrl("The", "درخشش", "c.1980"))
                // A blank title with no other title gives no URL.
                assertNull(repo.getTmdbBackdropUrl(" ", null, null))
                // With an empty TMDB key there is no lookup, so the result is null.
                assertNull(AppRepository(repo.api, ApiConfig.createTmdbApi(), "").getTmdbBackdropUrl("Up", "Up", null))
            }
        } finally {
            server.stop()
        }
    }
}
