/*
 * Icon resource, display name and kind for one device category item.
 */
package com.belvivik.android.store.devices.onboarding

data class DeviceCategory(var drawable: Int, var deviceName: String, val kind: Int)
