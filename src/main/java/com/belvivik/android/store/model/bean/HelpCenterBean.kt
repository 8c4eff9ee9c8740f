/*
 * Bundles an Int image resource id, a name and a DeviceType in one mutable value holder.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.DeviceType

data class HelpCenterBean(var imgRes: Int, var name: String, var deviceType: DeviceType)
