/*
 * Stateless singleton callback whose invocation does nothing; one shared instance serves every
 * caller.
 */
package com.app.moodtv.ui.screens

internal object SubscriptionWallNoOp : () -> Unit {
    override fun invoke() {
        // Intentionally empty.
    }
}
