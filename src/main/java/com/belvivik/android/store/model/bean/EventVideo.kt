/*
 * Gson-parsed, Serializable description of an event's video: URLs, time, storage flag and playback
 * details.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * sn, did, dsk, initString and playbackTip are var, so they can be filled after parsing;
 * video_urls and srs_cookies are the JSON keys.
 */
data class EventVideo(
    val uuid: String,
    @SerializedName("video_urls")
    val videoUrls: List<String>,
    val timestamp: Int,
    val timezone: String,
    val version: Int,
    val filename: String,
    val storage: Boolean,
    var sn: String,
    var did: String,
    var dsk: String,
    var initString: String,
    var playbackTip: String? = "",
    @SerializedName("srs_cookies")
    val cookies: Map<String, String>? = null,
) : Serializable
