/*
 * Pairs a device with a mutable checked flag for list selection.
 */
package com.belvivik.android.store.devices.live

import com.belvivik.android.store.model.bean.Device

data class MultiChooseItem(
    val value: Device,
    var isChecked: Boolean
)
