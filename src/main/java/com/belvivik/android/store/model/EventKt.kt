/*
 * Derives what screens and the P2P layer need from an Event: the device model from its version
 * number, connection parameters, the recording's path on the device's SD card, image and cache
 * locations, and an icon and title for its kind. The URL builders chain getSdFilePath,
 * getDeviceType and getConnectParams, so changing the version mapping moves paths, protocol and
 * URLs together.
 */
package com.belvivik.android.store.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PVersion

// Property forms of the functions below, as some callers read them.
val Event.imageUrl: String @JvmName("imageUrlOf") get() = getImageUrl()
/**
 * Each getter carries a JvmName because its default JVM name would match the extension function of
 * the same name and clash in this file's class.
 */
val Event.cacheFileURL: String @JvmName("cacheFileURLOf") get() = getCacheFileURL()
val Event.deviceType: DeviceType @JvmName("deviceTypeOf") get() = getDeviceType()
val Event.connectParams: P2PConnectParams @JvmName("connectParamsOf") get() = getConnectParams()
val Event.sdFilePath: String @JvmName("sdFilePathOf") get() = getSdFilePath()
val Event.faceProfileImageUrl: String? @JvmName("faceProfileImageUrlOf") get() = getFaceProfileImageUrl()

fun Event.getImageUrl(): String {
    // A cloud thumbnail wins; without one, the image is fetched from the device over P2P by its SD
    // card path.
    return this.thumbnail?.url ?: P2PUrlBuilder.buildFileUrl(
        filename = getSdFilePath(),
        deviceId = deviceId,
        deviceType = getDeviceType(),
        connectParams = getConnectParams()
    )
}

fun Event.getCacheFileURL(): String {
    // Event id 42 gives the per-device, per-date directory plus "/42.1".
    return UtilFile.getSnDateDir(deviceId, timeDate(true)) + "/$id.1"
}

fun Event.getDeviceType(): DeviceType {
    // Versions 0 to 2, and any unlisted value, count as W0001.
    return when (version) {
        in 0..2 -> DeviceType.W0001
        3 -> DeviceType.Y0410
        4 -> DeviceType.Y0310
        5 -> DeviceType.Y0110
        6 -> DeviceType.Y0910
        7 -> DeviceType.BA530
        8 -> DeviceType.BA540
        else -> DeviceType.W0001
    }
}

fun Event.getDeviceName(): String {
    val name = _deviceName
    // A stored non-empty name wins; otherwise the device list is searched by serial, with fixed
    // text as the last resort.
    if (!name.isNullOrEmpty()) {
        return name
    }

    val device = DeviceManager.findDeviceBySn(deviceId)
    return device?.name ?: "Example Device"
}

fun Event.isOwned(): Boolean {
    return ownership == 1
}

fun Event.isCloudVideoAvailable(): Boolean {
    // A null or empty list gives false.
    return videoUrls?.firstOrNull()?.contains("http") ?: false
}

/**
 * Only version 1 selects the V1 protocol; versions 0 and 2, though also W0001, use V2.
 */
fun Event.getConnectParams(): P2PConnectParams {
    return P2PConnectParams(
        deviceId, did, dsk,
        server,
        if (version == 1) P2PVersion.V1 else P2PVersion.V2
    )
}

fun Event.getSdFilePath(): String {
    return when (getDeviceType()) {
        DeviceType.W0001 -> {
            // For version 1, "a.mp4" becomes "/mnt/sd/<date dir>/a", with every ".mp4" in the path
            // removed; other W0001 versions give "/mnt/sd/a.mp4", and other models use the
            // filename as it is.
            if (version == 1) {
                "/mnt/sd/${timeDate(true)}/$filename".replace(".mp4", "")
            } else {
                "/mnt/sd/$filename"
            }
        }
        else -> filename
    }
}

fun Event.getFaceProfileImageUrl(): String? {
    // Without a profile id this returns null before any connection parameters are built.
    val profileId: String = this.profileId ?: return null
    return P2PUrlBuilder.buildFaceProfileUrl(
        profileId = profileId,
        deviceId = deviceId,
        deviceType = getDeviceType(),
        connectParams = getConnectParams()
    )
}

@DrawableRes
fun Event.getKindIcon(): Int? {
    // Kinds 1 to 12 have icons and any other kind gives null; getKindTitle uses the same
    // numbering.
    return when (kind) {
        1 -> DrawableIds.svg_ic_event_history_call
        2 -> DrawableIds.svg_ic_events_motion
        3 -> DrawableIds.svg_ic_event_history_dismount
        4 -> DrawableIds.svg_ic_event_passed_by
        5 -> DrawableIds.svg_ic_baby_cry
        6 -> DrawableIds.svg_ic_event_vehicle
        7 -> DrawableIds.svg_ic_event_pet
        8 -> DrawableIds.svg_ic_event_volume
        9 -> DrawableIds.svg_ic_event_temperature
        10 -> DrawableIds.svg_ic_event_humidity
        11 -> DrawableIds.svg_ic_event_safe_zone
        12 -> DrawableIds.svg_ic_event_covered_face
        else -> null
    }
}

@StringRes
fun Event.getKindTitle(): Int? {
    return when (kind) {
        1 -> StringResources.events_list_call;
        2 -> StringResources.events_list_motion;
        3 -> StringResources.events_list_dismount_alert;
        4 -> StringResources.events_list_human;
        5 -> StringResources.events_list_baby_cry;
        6 -> StringResources.events_list_vehicle;
        7 -> StringResources.events_list_pet;
        8 -> StringResources.events_list_volume;
        9 -> StringResources.events_list_temperature_alert;
        10 -> StringResources.events_list_humidity_alert;
        11 -> StringResources.events_list_safe_zone;
        12 -> StringResources.events_list_covered_face;
        else -> null
    }
}
