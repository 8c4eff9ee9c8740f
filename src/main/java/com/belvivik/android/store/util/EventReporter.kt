package com.belvivik.android.store.util

/**
 * Reports an operational event (not a crash) to the crash reporter at the default level; extras
 * travel as the event's breadcrumbs.
 */
object EventReporter {
    fun captureDefaults(message: String, tags: Map<String, String> = emptyMap(), extras: Map<String, String> = emptyMap()) =
        SentryReporter.capture(message, tags = tags, breadcrumbs = extras)
}
