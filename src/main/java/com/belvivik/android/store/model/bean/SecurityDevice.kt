/*
 * Holds one device's security-mode entry as Gson fills it from snake_case JSON keys, and maps its
 * numeric kind to an image for display. deviceType turns deviceKind into a DeviceType, and imgRes
 * picks an onboarding drawable from that type, so both depend on deviceKind alone.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.google.gson.annotations.SerializedName

/**
 * sn and isSelected carry no SerializedName annotation. modeId and modeName are var so the security mode can
 * be changed in place.
 */
data class SecurityDevice (
    val sn: String,
    @SerializedName("device_name")
    val deviceName: String? = null,
    @SerializedName("device_kind")
    val deviceKind: Int, // Device type
    @SerializedName("mode_uuid")
    var modeId: String, // Security mode id.
    @SerializedName("mode_name")
    var modeName: String? = null, // Security mode name
    @SerializedName("supported")
    val isSupported: Boolean,
    var isSelected: Boolean = false
)


/**
 * The result is nullable, so a deviceKind that fromInt does not match can come back as null;
 * imgRes sends that null to its else branch.
 */
val SecurityDevice.deviceType: DeviceType?
    get() = DeviceType.fromInt(deviceKind)

/**
 * Some types share one image: BA531 reuses the BA530 drawable and Y0420 the Y0410 one. A null or
 * unlisted type gets the doorbell image, the same as W0001.
 */
val SecurityDevice.imgRes
    get() =
        when(deviceType) {
            DeviceType.W0001->      R.drawable.ic_on_boarding_doorbell
            DeviceType.Y0310->      R.drawable.ic_on_boarding_y0310
            DeviceType.BA530->      R.drawable.ic_on_boarding_ba530
            DeviceType.BA531->      R.drawable.ic_on_boarding_ba530
            DeviceType.BA540->      R.drawable.ic_on_boarding_ba540
            DeviceType.Y0910->      R.drawable.ic_on_boarding_y0910
            DeviceType.B0210->      R.drawable.ic_on_boarding_chime
            DeviceType.Y0410->      R.drawable.ic_on_boarding_y0410
            DeviceType.Y0420->      R.drawable.ic_on_boarding_y0410
            DeviceType.Y0210->      R.drawable.ic_on_boarding_y0210
            DeviceType.Y0510->      R.drawable.ic_on_boarding_y0510
            DeviceType.Y0110->      R.drawable.ic_on_boarding_y0110
            else->                  R.drawable.ic_on_boarding_doorbell
        }
