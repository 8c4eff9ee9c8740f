/*
 * Pairs a video resolution with a mutable checked flag for the resolution list.
 */
package com.belvivik.android.store.devices.live

import com.belvivik.android.store.model.VideoResolution

data class VideoResolutionItem(
    val value: VideoResolution,
    var isChecked: Boolean
)
