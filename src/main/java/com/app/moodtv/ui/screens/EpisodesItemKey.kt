/*
 * Adapts an (index, item) key function to the index-only key lookup that a lazy list expects.
 */
package com.app.moodtv.ui.screens

class EpisodesItemKey(
    private val key: (index: Int, item: EnrichedDownload) -> Any,
    private val items: List<EnrichedDownload>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
