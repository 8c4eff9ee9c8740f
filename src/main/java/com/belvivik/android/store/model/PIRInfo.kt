/*
 * Gson model of PIR motion detection settings, read from JSON where the enabled flag may arrive as
 * open or status. isEnabled treats only status 1 as on. convertSensibilityToLevel maps the raw
 * sensitivity onto a level from 0 to 5, using thresholds chosen by device type.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PIRInfo(
    @SerializedName(value = "open", alternate = ["status"])
    var status: Int,  //1 = enabled
    var sensitivity: Int,
    @SerializedName(value = "human_detection")
    var detectionMode: Int,
    @SerializedName(value = "rect")
    var detectionZoneList: List<List<Int>> = listOf()
) {
    fun isEnabled() = status == 1

    //将灵敏度转换成为等级
    fun convertSensibilityToLevel(type: DeviceType): Int {
        // Branches are tested in order and the first match wins, so values outside every range,
        // including negatives, fall to the final else.
        return when (type) {
            DeviceType.Y0410, DeviceType.Y0420 -> {
                // Higher raw values give higher levels here: 70 gives 2, and 90 gives 5.
                if (sensitivity >= 0 && sensitivity < 61) {
                    0
                } else if (sensitivity >= 61 && sensitivity < 66) {
                    1
                } else if (sensitivity >= 66 && sensitivity < 76) {
                    2
                } else if (sensitivity >= 76 && sensitivity < 81) {
                    3
                } else if (sensitivity >= 81 && sensitivity < 86) {
                    4
                } else {
                    5
                }
            }

            DeviceType.Y0210 -> {
                if (sensitivity >= 0 && sensitivity < 76) {
                    0
                } else if (sensitivity >= 76 && sensitivity < 85) {
                    // An input of 84 already matches the branch above and gives 1, so 85 is the
                    // only value that reaches this branch.
                    1
                } else if (sensitivity >= 84 && sensitivity < 86) {
                    2
                } else if (sensitivity >= 86 && sensitivity < 90) {
                    3
                } else if (sensitivity >= 89 && sensitivity < 91) {
                    4
                } else {
                    5
                }
            }

            else -> {
                // This scale is reversed: 20 gives 4, and 60 gives 0.
                if (sensitivity >= 0 && sensitivity < 16) {
                    5
                } else if (sensitivity >= 15 && sensitivity < 26) {
                    4
                } else if (sensitivity >= 25 && sensitivity < 41) {
                    3
                } else if (sensitivity >= 40 && sensitivity < 46) {
                    2
                } else if (sensitivity >= 45 && sensitivity < 51) {
                    1
                } else {
                    0
                }
            }
        }
    }
}
