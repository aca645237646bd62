package com.app.moodtv.ui.screens

import com.app.moodtv.ui.model.Movie

class MovieListItemType(val items: List<Movie>) : Function1<Int, Any?> {
    // Every item has the same (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing keeps the bounds check, so an out-of-range index throws instead of returning
        // null.
        items[index]
        return null
    }
    
}
