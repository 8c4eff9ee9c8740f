/*
 * Holds an ad's image, link and uuid, and is Serializable so it can go into a Bundle.
 */
package com.belvivik.android.store.model.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class AdModel(
    val image: String,
    val link: String,
    val uuid: String
): Serializable
