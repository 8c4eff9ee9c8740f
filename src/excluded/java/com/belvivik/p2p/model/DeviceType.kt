/*
 * Maps integer device type codes to named models.
 */
package com.belvivik.p2p.model

enum class DeviceType(val value: Int) {
    W0001(1),
    B0210(2),
    Y0410(3),
    Y0310(4),
    Y0210(5);

    companion object ValueLookup {
        /**
         * Scans the entries for a matching code and returns null for any code outside 1 to 5.
         */
        fun fromValue(value: Int): DeviceType? {
            return entries.find { it.value == value }
        }
    }
}
