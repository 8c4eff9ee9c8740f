/*
 * After a snooze rule is confirmed, sets the device's snooze flag locally and refreshes every list
 * row through the fragment's adapter.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class SnoozeRuleConfirm(d: Device, f: com.belvivik.android.store.devices.DeviceListFragment) : () -> Unit {
    override fun invoke() {
        device.isHasSnoozeRule = true
        fragment.adapter.notifyDataSetChanged()
    }

    private val device = d
    private val fragment = f
}
