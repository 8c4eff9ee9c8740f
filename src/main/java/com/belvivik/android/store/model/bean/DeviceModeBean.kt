package com.belvivik.android.store.model.bean

import ua.JsonName

/**
 * deviceKind and imgRes have no defaults, so every construction must supply both.
 */
data class DeviceModeBean(
    @JsonName("device_name")
    val deviceName: String? = null,
    @JsonName("device_kind")
    val deviceKind: Int,
    @JsonName("mode_name")
    var modeName: String? = null,
    @JsonName("mode_uuid")
    var modeUuid: String? = null,
    val predefined: Boolean? = null,
    val sn: String? = null,
    val supported: Boolean? = null,
    var imgRes: Int,
    var isSelect: Boolean = false,
)
