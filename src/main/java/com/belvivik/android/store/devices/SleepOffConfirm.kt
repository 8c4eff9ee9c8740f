/*
 * Runs once turning sleep mode off is confirmed: it marks the device awake locally, redraws the
 * list and then closes hud.
 */
package com.belvivik.android.store.devices

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.model.bean.Device

internal class SleepOffConfirm(d: Device, f: com.belvivik.android.store.devices.DeviceListFragment, h: MaterialDialog) : () -> Unit {
    override fun invoke() {
        device.isSleep = false
        fragment.adapter.notifyDataSetChanged()
        // hud is dismissed last, so it stays up until the list shows the change.
        hud.dismiss()
    }

    private val device = d
    private val fragment = f
    private val hud = h
}
