/*
 * @Keep stops shrinking from stripping or renaming it; resolution and codec are plain ints.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class VideoQuality(
    var resolution  : Int,
    var codec       : Int
)
