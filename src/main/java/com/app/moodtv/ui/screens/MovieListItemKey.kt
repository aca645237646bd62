/*
 * Turns an (index, movie) key function into a per-index key lookup over items.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.Movie

class MovieListItemKey(val key: Function2<Int, Movie, Any?>, val items: List<Movie>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
