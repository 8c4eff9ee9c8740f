package com.belvivik.android.store.model.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import ua.JsonName

@Parcelize
data class MqttBean(
    @JsonName("client_id")
    val clientId: String,
    val username: String,
    val password: String,
) : Parcelable
