/*
 * Describes one recorded event as Gson maps it from JSON, with serialized names bridging the
 * snake_case keys, plus mutable flags for selection, deletion and caching. Identity rests on id
 * alone, and timeDate turns the string timestamp into a yyyyMMdd day string.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.util.DateUtils

import java.util.TimeZone

data class Event(
    @SerializedName("event_uuid")
    val id: String,
    val kind: Int,
    val thumbnail: Thumbnail? = null,
    @SerializedName("video_urls")
    val videoUrls: List<String>? = null,
    @SerializedName("srs_cookies")
    val cookies: Map<String, String>? = null,
    val duration: Int,
    val filename: String,
    val timestamp: String,
    @SerializedName("db_timestamp")
    val dbTimestamp: String? = null,
    val timezone: String? = null,
    @SerializedName("device_sn")
    val deviceId: String,
    @SerializedName("device_name")
    var _deviceName: String? = null,
    val did: String,
    val dsk: String,
    @SerializedName("init_string")
    val server: String,
    val ownership: Int? = null,
    @SerializedName("storage")
    val hasStorage: Boolean? = null,
    val version: Int,
    @SerializedName("profile_id")
    val profileId: String? = null,
    var isChecked: Boolean = false,
    var isSelectForDel: Boolean = false,
    var isForCache: Boolean = false,
    var faceImg: String? = null
) {
    /**
     * Only id is compared, so events with the same event_uuid are equal even when their flags or
     * URLs differ, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Event
        return id == other.id
    }

    override fun hashCode() = id.hashCode()

    fun timeDate(inEventTimeZone: Boolean = false): String {
        // Timestamps shorter than 12 digits are in seconds
        val ts = timestamp.toLong().let { if (it.toString().length < 12) it * 1000 else it }

        // Uses the call without timeZone when the event has no zone id or the caller did not ask
        // for the event's zone.
        return if (inEventTimeZone && timezone != null) {
            DateUtils.formatTimestamp(ts, "yyyyMMdd", timeZone = TimeZone.getTimeZone(timezone))
        } else {
            DateUtils.formatTimestamp(ts, "yyyyMMdd")
        }
    }
}
