/*
 * Looks up a key by index by passing the index and items[index] to key.
 */
package com.app.moodtv.ui.screens

import com.app.moodtv.data.remote.model.PlanDto

internal class PlanKeyFunction(
    private val key: (Int, PlanDto) -> Any,
    private val items: List<PlanDto>
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
