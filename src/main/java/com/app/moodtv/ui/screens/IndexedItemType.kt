package com.app.moodtv.ui.screens

/**
 * Reports a null content type for every item.
 */
internal class IndexedItemType<T>(val items: List<T>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup only checks the index.
        items[index]
        return null
    }
}
