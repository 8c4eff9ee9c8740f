/*
 * Gson maps the device_token JSON field here; Parcelize lets Android components pass it around.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceTokenInfo(@SerializedName("device_token") val deviceToken: String) : Parcelable
