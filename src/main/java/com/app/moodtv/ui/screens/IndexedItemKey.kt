/*
 * Derives a list key by passing an index and its item to the given key function.
 */
package com.app.moodtv.ui.screens

internal class IndexedItemKey<T>(val key: (index: Int, item: T) -> Any, val items: List<T>): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
