/*
 * Night vision modes whose integer codes depend on the device type. Y0410 and Y0420 use 0, 1 and 4
 * for off, black-and-white and spotlight. Y0910 uses 0, 1 and 3 for the same modes. All other
 * types use 0, 1 and 2 for off, auto and on. fromInt decodes a code for a given type and valueFor
 * encodes it back, so the pair round-trips for every mode that type supports.
 */
package com.belvivik.android.store.model

/**
 * 夜视类型
 */
enum class NightVision {
    BW,
    SPOTLIGHT,
    OFF,
    AUTO,
    ON;

    companion object {
        /**
         * Returns null when the code is not defined for this type; for example, 4 on Y0910 gives
         * null.
         */
        fun fromInt(value: Int, deviceType: DeviceType): NightVision? {
            return when (deviceType) {
                DeviceType.Y0410, DeviceType.Y0420 -> when (value) {
                    0 -> OFF
                    1 -> BW
                    4 -> SPOTLIGHT
                    else -> null
                }
                DeviceType.Y0910 -> when (value) {
                    0 -> OFF
                    1 -> BW
                    3 -> SPOTLIGHT
                    else -> null
                }
                else -> when (value) {
                    0 -> OFF
                    1 -> AUTO
                    2 -> ON
                    else -> null
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException for modes the type lacks, such as AUTO on Y0410.
     */
    fun valueFor(deviceType: DeviceType): Int {
        return when (deviceType) {
            DeviceType.Y0410, DeviceType.Y0420 -> when (this) {
                BW -> 1
                SPOTLIGHT -> 4
                OFF -> 0
                else -> throw IllegalArgumentException("unsupported")
            }

            DeviceType.Y0910 -> when (this) {
                BW -> 1
                SPOTLIGHT -> 3
                OFF -> 0
                else -> throw IllegalArgumentException("unsupported")
            }

            else -> when (this) {
                OFF -> 0
                AUTO -> 1
                ON -> 2
                else -> throw IllegalArgumentException("unsupported")
            }
        }
    }

    override fun toString(): String {
        return when (this) {
            BW -> "B&W Night Vision"
            SPOTLIGHT -> "Spotlight Night Vision"
            OFF -> "Off"
            AUTO -> "Auto"
            ON -> "On"
        }
    }
}
