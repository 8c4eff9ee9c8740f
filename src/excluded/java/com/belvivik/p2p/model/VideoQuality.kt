/*
 * Combines one resolution and one codec, and both fields can be changed.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

@Keep
data class VideoQuality(
    var resolution: VideoResolution,
    var codec: VideoCodec
)
