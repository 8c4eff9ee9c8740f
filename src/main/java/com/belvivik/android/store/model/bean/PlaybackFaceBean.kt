/*
 * Models a playback entry parsed by Gson, with profile_id mapped to profileId. Every field except
 * filename is nullable, and thumbnail has no default, so Kotlin callers must pass it, even if only
 * as null.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.Thumbnail

import com.google.gson.annotations.SerializedName

data class PlaybackFaceBean(
    @SerializedName("profile_id")
    val profileId: String? = null,
    val timestamp: Long? = null,
    val kind: Int? = null,
    val duration: Long? = null,
    val filename: String,
    val thumbnail: Thumbnail?,
)
