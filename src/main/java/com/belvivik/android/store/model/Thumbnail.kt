/*
 * A thumbnail link that Gson reads from the JSON key thumbnail_url; url is mutable.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

data class Thumbnail(@SerializedName("thumbnail_url") var url: String)
