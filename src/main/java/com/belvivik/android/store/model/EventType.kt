/*
 * Lists the three event kinds: call, motion and alert.
 */
package com.belvivik.android.store.model

enum class EventType {
    CALL, MOTION, ALERT
}
