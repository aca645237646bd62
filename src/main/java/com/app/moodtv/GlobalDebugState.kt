/*
 * A process-wide slot holding the latest crash text, which MainActivity's uncaught-exception
 * handler writes as the error's class name and message.
 */
package com.app.moodtv

/**
 * The last fatal error as text, for DebugFatalOverlay, which polls it and clears it on close.
 * Volatile, as it may be set from any thread (e.g. an uncaught-exception handler).
 */
object GlobalDebugState {
    @Volatile
    var fatalMessage: String? = null
}
