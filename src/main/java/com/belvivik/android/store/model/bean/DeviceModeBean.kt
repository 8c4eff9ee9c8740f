/*
 * Models one device mode parsed by Gson, with snake_case JSON keys mapped through SerializedName.
 * deviceKind and imgRes have no defaults, so Kotlin callers must always supply them. modeName,
 * modeUuid, imgRes and isSelect are var, so they can change after parsing.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class DeviceModeBean(
    @SerializedName("device_name")
    val deviceName: String? = null,
    @SerializedName("device_kind")
    val deviceKind: Int,
    @SerializedName("mode_name")
    var modeName: String? = null,
    @SerializedName("mode_uuid")
    var modeUuid: String? = null,
    val predefined: Boolean? = null,
    val sn: String? = null,
    val supported: Boolean? = null,
    var imgRes: Int,
    var isSelect: Boolean = false,
)
