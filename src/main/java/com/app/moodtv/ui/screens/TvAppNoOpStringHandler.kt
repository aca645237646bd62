package com.app.moodtv.ui.screens

/**
 * Single stateless String callback that discards every value it receives.
 */
internal object TvAppNoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {
        // Intentionally ignores the value.
    }
}
