/*
 * Immutable triple of a display name, an icon int and a value.
 */
package com.belvivik.android.store.model

data class VideoResolution(
    val name    : String,
    val icon    : Int,
    val value   : Int
)
