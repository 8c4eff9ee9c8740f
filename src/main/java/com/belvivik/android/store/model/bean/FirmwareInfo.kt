/*
 * Holds the latest Firmware entry for each device kind as Gson deserializes it; three kinds map
 * from upper-case JSON keys.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.model.Firmware

data class FirmwareInfo(
    val doorbell: Firmware,
    @SerializedName("Y0310")
    val y0310: Firmware,
    @SerializedName("B0210")
    val b0210: Firmware,
    @SerializedName("Y0410")
    val y0410: Firmware
)
