/*
 * Gson-parsed, Parcelable record of a shared device; the JSON key from_email fills email.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceShareInfo(val sn: String, val did: String, @SerializedName("from_email") val email: String) :
    Parcelable
