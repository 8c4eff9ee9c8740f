/*
 * Maps the night light codes 0, 1 and 4 to modes that carry display labels.
 */
package com.belvivik.p2p.model

enum class Light(val value: Int) {
    OFF(0),
    BW(1),
    SPOTLIGHT(4);

    /**
     * Returns readable labels instead of the constant names.
     */
    override fun toString(): String {
        return when(this) {
            OFF -> "Off"
            BW -> "B&W Night Vision"
            SPOTLIGHT -> "Spotlight Night Vision"
        }
    }

    companion object ValueLookup {
        /**
         * Returns null for any other code, such as 2 or 3.
         */
        fun fromValue(value: Int): Light? {
            return entries.find { it.value == value }
        }
    }
}
