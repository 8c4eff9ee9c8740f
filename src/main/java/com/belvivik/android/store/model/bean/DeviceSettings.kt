/*
 * Holds a device's cloud settings as nullable fields bound to Gson names, so a setting missing
 * from the response stays null. The one method turns the stored detection_zone text, in either of
 * two JSON shapes, into four-integer rectangles.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

/**
 * A device's cloud-side settings (device_settings/get). Screens change a field locally after the
 * matching device_settings/update call succeeds.
 */
data class DeviceSettings(
    @SerializedName("live_channel") var liveChannel: Int? = null,
    @SerializedName("notification_sound") var notificationSound: String? = null,
    @SerializedName("allow_ring_notification") var allowRingNotification: Boolean? = null,
    @SerializedName("allow_motion_notification") var allowMotionNotification: Boolean? = null,
    @SerializedName("allow_human_notification") var allowHumanNotification: Boolean? = null,
    @SerializedName("allow_pet_notification") var allowPetNotification: Boolean? = null,
    @SerializedName("allow_vehicle_notification") var allowVehicleNotification: Boolean? = null,
    @SerializedName("allow_volume_notification") var allowVolumeNotification: Boolean? = null,
    @SerializedName("allow_baby_cry") var allowBabyCryNotification: Boolean? = null,
    @SerializedName("notif_with_image") var withImageNotification: Boolean? = null,
    @SerializedName("allow_facial_recognition") var allowFacialRecognition: Boolean? = null,
    @SerializedName("enable_cloud") var enableCloud: String? = null,
    @SerializedName("detection_zone") var detectionZone: String? = null
) {
    /**
     * The stored zones as [left, top, right, bottom]. DetectionZoneSettingFragment stores them as
     * "[[l,t,r,b], ...]", the Y0310 series as {"mdinfo":[{start_x, start_y, end_x, end_y, sense}]}.
     */
    fun detectionZoneList(): List<List<Int>> {
        // Null, empty or whitespace-only text returns an empty list without parsing.
        val json = detectionZone?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) } ?: return emptyList()
        // The array form keeps each inner array's numbers in order, e.g. "[[1,2,3,4]]" gives
        // [[1,2,3,4]].
        if (json.isJsonArray) return json.asJsonArray.map { zone -> zone.asJsonArray.map { it.asInt } }
        // Only the four corner keys are read, so sense is dropped:
        // {"mdinfo":[{"start_x":1,"start_y":2,"end_x":3,"end_y":4,"sense":5}]} gives [[1,2,3,4]].
        // A missing mdinfo gives an empty list.
        return json.asJsonObject.getAsJsonArray("mdinfo")?.map { zone ->
            listOf("start_x", "start_y", "end_x", "end_y").map { zone.asJsonObject.get(it).asInt }
        } ?: emptyList()
    }
}
