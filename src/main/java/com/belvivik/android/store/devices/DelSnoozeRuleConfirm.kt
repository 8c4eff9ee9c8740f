/*
 * When deletion is confirmed, clears the device's snooze flag locally and redraws the whole list
 * so the row shows no rule.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class DelSnoozeRuleConfirm(d: Device, f: com.belvivik.android.store.devices.DeviceListFragment) : () -> Unit {
    override fun invoke() {
        device.isHasSnoozeRule = false
        fragment.adapter.notifyDataSetChanged()
    }

    private val device = d
    private val fragment = f
}
