/*
 * Gson fills id from the JSON uuid key; only username is nullable.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class SharedUser(
    @SerializedName("uuid") val id: String,
    val email: String,
    val username: String?,
    val status: String
)
