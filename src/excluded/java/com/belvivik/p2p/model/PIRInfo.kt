/*
 * Holds PIR settings read through Gson: status, sensitivity, detection mode and zone rectangles.
 * It maps raw sensitivity to a level from 0 to 5, which rises with the value on Y0410 and falls
 * with it on other types.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PIRInfo(
        @SerializedName(value = "open", alternate = ["status"]) var status: Int,
        var sensitivity: Int,
        @SerializedName("human_detection") var detectionMode: Int,
        @SerializedName("rect") var detectionZoneList: List<List<Int>> = emptyList()
    ) {
        /**
         * Only a status of exactly 1 counts as enabled.
         */
        val isEnabled: Boolean
            get() = status == 1

        fun convertSensibilityToLevel(type: DeviceType): Int {
            when (type) {
                DeviceType.Y0410 -> {
                    // On Y0410, 70 falls in 66..75 and gives 2, while values above 85 or below 0
                    // give 5.
                    when (this.sensitivity) {
                        in 0..60 -> return 0
                        in 61..65 -> return 1
                        in 66..75 -> return 2
                        in 76..80 -> return 3
                        in 81..85 -> return 4
                        else -> return 5
                    }
                }
                else -> {
                    // Branches are tried in order, so a shared bound goes to the earlier range: 15
                    // gives 5 and 25 gives 4. Values above 50 or below 0 give 0.
                    when (this.sensitivity) {
                        in 0..15 -> return 5
                        in 15..25 -> return 4
                        in 25..40 -> return 3
                        in 40..45 -> return 2
                        in 45..50 -> return 1
                        else -> return 0
                    }
                }
            }
        }
    }
