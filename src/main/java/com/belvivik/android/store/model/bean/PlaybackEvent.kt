/*
 * Gson model of a playback event whose filename is required and whose other fields are optional;
 * only realDuration is mutable, and it defaults to null.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.Thumbnail
import com.google.gson.annotations.SerializedName

data class PlaybackEvent(
    @field:SerializedName("profile_id")
    val profileId: String? = null,
    val timestamp: Long? = null,
    val kind: Int? = null,
    val duration: Long? = null,
    val filename: String,
    val thumbnail: Thumbnail?,
    var realDuration: Long? = null
)
