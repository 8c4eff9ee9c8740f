/*
 * Pairs a sound's display name, which can be renamed in place, with its url.
 */
package com.belvivik.android.store.model.bean

data class SoundInfo (
    var name: String,
    val url: String
)
