/*
 * Lists the human detection modes, each identified by its position in the declaration.
 */
package com.belvivik.p2p.model

enum class HumanDetectionMode {
    NORMAL,
    ALERT,
    POWER_SAVING;

    companion object ValueLookup {
        /**
         * Matches on ordinal, so 0 gives NORMAL and 2 gives POWER_SAVING. Reordering the entries
         * changes which code maps to which mode.
         */
        fun fromValue(value: Int): HumanDetectionMode? {
            return entries.find { it.ordinal == value }
        }
    }
}
