/*
 * Snooze callback that toggles by state: a device with a snooze rule gets the delete dialog, and
 * one without gets the create dialog.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class AdapterOnSnooze(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        if (it.isHasSnoozeRule) {
            fragment.showDelSnoozeRuleDialog(it)
        } else {
            fragment.showSnoozeRuleDialog(it)
        }
    }

    private val fragment = f
}
