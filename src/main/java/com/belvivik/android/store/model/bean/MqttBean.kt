/*
 * Carries an MQTT client id, username and password parsed from JSON by Gson. Parcelize generates
 * the Parcelable code, so instances can be written to and read from a Parcel.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import com.google.gson.annotations.SerializedName

@Parcelize
data class MqttBean(
    @SerializedName("client_id")
    val clientId: String,
    val username: String,
    val password: String,
) : Parcelable
