/*
 * Gives every download the same null content type; the list lookup still throws for an
 * out-of-range index.
 */
package com.app.moodtv.ui.screens

class QualityItemType(
    private val items: List<EnrichedDownload>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
