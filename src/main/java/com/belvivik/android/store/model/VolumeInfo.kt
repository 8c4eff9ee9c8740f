/*
 * Holds a single integer volume level; @Keep stops shrinkers removing or renaming it.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class VolumeInfo (
    val volume: Int
)
