/*
 * Enumerates the supported device models by numeric code and maps each one to a display name,
 * onboarding image, video geometry and feature flags, all worked out with when expressions over
 * the constant. Gson reads and writes the type through DeviceTypeAdapter, which uses value and
 * fromInt, so JSON carries only the integer code. Feature checks are plain membership tests, and
 * several reuse is530Series, so adding a model means updating every when and every predicate it
 * belongs to.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.JsonAdapter
import com.belvivik.android.store.DrawableIds

@JsonAdapter(DeviceTypeAdapter::class)
enum class DeviceType(val value: Int) {
    W0001(1),
    B0210(2),
    Y0410(3),
    Y0310(4),
    Y0510(5),
    Y0210(6),
    B0110(7),
    Y0110(8),
    Y0910(9),
    BA530(10),
    Y0420(12),
    BA540(13),
    BA531(14);

    /**
     * Several models share a name, such as Y0410 and Y0420, or BA530 and BA531. The when has no
     * else, so a new constant will not compile until it gets a name.
     */
    val devName: String
        get() = when (this) {
            W0001 -> "WUUK Smart Doorbell"
            B0210 -> "WUUK Base Station"
            Y0410, Y0420 -> "WUUK Wireless Cam Pro"
            Y0310 -> "WUUK Wired Cam Pro";
            Y0510 -> "WUUK PAN & Tilt Cam Pro";
            Y0210 -> "WUUK Smart Doorbell Pro"
            B0110 -> "WUUK Doorbell Chime"
            Y0110 -> "WUUK Wired Smart Doorbell Pro"
            Y0910 -> "WUUK Wired Cam Pro v2"
            BA530, BA531 -> "WUUK Baby Monitor"
            BA540 -> "WUUK Baby Monitor AI"
        }

    val logoResId: Int
        get() = when (this) {
            W0001 -> DrawableIds.ic_on_boarding_doorbell
            B0210 -> DrawableIds.ic_on_boarding_chime
            Y0410 -> DrawableIds.ic_on_boarding_y0410
            Y0420 -> DrawableIds.ic_on_boarding_y0410
            Y0310 -> DrawableIds.ic_on_boarding_y0310
            Y0510 -> DrawableIds.ic_on_boarding_y0510
            Y0210 -> DrawableIds.ic_on_boarding_y0210
            B0110 -> DrawableIds.ic_on_boarding_b0110
            Y0110 -> DrawableIds.ic_on_boarding_y0110
            Y0910 -> DrawableIds.ic_on_boarding_y0910
            BA530 -> DrawableIds.ic_on_boarding_ba530
            BA531 -> DrawableIds.ic_on_boarding_ba530
            BA540 -> DrawableIds.ic_on_boarding_ba540
        }

    /**
     * Width divided by height, so W0001 gives about 1.116. B0210 and B0110 fall to else and get
     * 1.0.
     */
    val videoAspectRatio: Double
        get() = when (this) {
            W0001 -> 1536.0 / 1376.0 // 1536:1376
            Y0410, Y0420, Y0310, Y0510, Y0910, BA530, BA531, BA540 -> 16.0 / 9.0 // 16:9
            Y0210, Y0110 -> 4.0 / 3.0 // 4:3
            else -> 1.0 // 1:1
        }

    /**
     * Uses the same grouping as videoAspectRatio but as a width:height string, so the two must be
     * changed together.
     */
    val videoDimensionRatio: String
        get() = when (this) {
            W0001 -> "1536:1376"
            Y0410, Y0420, Y0310, Y0510, Y0910, BA530, BA531, BA540 -> "16:9"
            Y0210, Y0110 -> "4:3"
            else -> "1:1"
        }

    /**
     * Together with videoWidth this gives the stream resolution, which agrees with the ratios:
     * Y0410 gives 2304/1296 = 1.78, or 16:9. The else branch also covers the BA models, whose
     * 1920x1080 matches their 16:9 ratio.
     */
    val videoHeight: Float
        get() = when (this) {
            W0001 -> 1376f; // 1536:1376
            Y0410, Y0420 -> 1296f; // 2304:1296
            Y0310, Y0510, Y0910 -> 1440f; // 2560:1440
            Y0210, Y0110 -> 1536f; // 2048:1536
            else -> 1080f; // 1920:1080
        }

    val videoWidth: Float
        get() = when (this) {
            W0001 -> 1536f; // 1536:1376
            Y0410, Y0420 -> 2304f; // 2304:1296
            Y0310, Y0510, Y0910 -> 2560f; // 2560:1440
            Y0210, Y0110 -> 2048f; // 2048:1536
            else -> 1920f; // 1920:1080
        }

    /**
     * Includes the three BA models as well as the wired cameras, so this check and is530Series
     * overlap.
     */
    fun is310Series() =
        this == Y0310 || this == Y0510 || this == Y0110 || this == Y0910 || this == BA530 || this == BA531 || this == BA540

    fun is410Series() = this == Y0410 || this == Y0420 || this == Y0210

    fun is530Series() = this == BA530 || this == BA531 || this == BA540

    fun isAlarmSupported() = this == Y0410 || this == Y0420 || this == Y0210 || this == Y0110 || this == Y0910

    fun isBatteryPowered() = this == W0001 || this == Y0210

    /**
     * Builds on is530Series, so adding a model to that check also turns on calls, playback, cloud
     * trial, control and the other flags derived from it.
     */
    fun isCallSupported() = this == W0001 || this == Y0210 || this == Y0110 || is530Series()

    fun isCloudStorageTrailSupported() =
        this == Y0310 || this == Y0510 || this == Y0110 || this == Y0910 || is530Series()

    fun isControlSupported() = this == Y0510 || is530Series()

    fun isCryDetectionSupported() = this == Y0310 || this == Y0510

    fun isDismountAlertSupported() = this == W0001 || this == Y0210 || this == Y0410 || this == Y0420

    fun isFaceRecognitionSupported() = this == Y0110 || this == Y0910

    fun isHumanDetectionSensitivitySupported() =
        this == Y0310 || this == Y0510 || this == Y0110 || this == Y0910 || is530Series()

    fun isHumanDetectionSupported() =
        this == Y0310 || this == Y0510 || this == Y0110 || this == Y0910 || this == Y0210 || this == Y0410 || this == Y0420

    fun isPlaybackSupported() = this == Y0310 || this == Y0510 || this == Y0110 || this == Y0910 || is530Series()

    fun isSoundDetectionSupported() = is530Series()

    fun isTemAndHumSupported() = is530Series()

    fun isWhiteLightSupported() = this == Y0410 || this == Y0420 || this == Y0910

    companion object {
        /**
         * Searches entries in order and returns null when no constant has the code.
         */
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value }
    }
}
