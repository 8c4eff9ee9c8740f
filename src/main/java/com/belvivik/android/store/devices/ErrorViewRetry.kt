/*
 * Retry action for the error view that reloads the fragment's device list.
 */
package com.belvivik.android.store.devices

internal class ErrorViewRetry(f: com.belvivik.android.store.devices.DeviceListFragment) : () -> Unit {
    override fun invoke() {
        fragment.fetchDeviceList()
    }

    private val fragment = f
}
