/*
 * Binds each Wi-Fi ScanResult row of the onboarding network list. Each row gets the SSID as its
 * title and a signal icon picked from a five-level bucket of the RSSI. It also gets an indicator
 * icon that marks the network matching Store.Dashboard.currentSSID, and it is dimmed when the SSID
 * is longer than 31 characters.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.Store
import res.R

class WifiListAdapter : BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.recycler_item_doorbell_onboard_wifi) {
    @Suppress("LocalVariableName")
    override fun convert(helper: BaseViewHolder, item: ScanResult) {
        helper.setText(R.id.title, item.SSID)
        // calculateSignalLevel with 5 levels returns 0 to 4, so only 4 reaches the first branch.
        // For example, 4 gives wifi_4, 2 gives wifi_2, and 0 falls to the else branch and shares
        // wifi_1 with level 1.
        val level = WifiManager.calculateSignalLevel(item.level, 5)
        val _wifi: Int =
            if (level in 4..5) {
                R.drawable.svg_ic_on_boarding_wifi_4
            } else if (level == 3) {
                R.drawable.svg_ic_on_boarding_wifi_3
            } else if (level == 2) {
                R.drawable.svg_ic_on_boarding_wifi_2
            } else if (level == 1) {
                R.drawable.svg_ic_on_boarding_wifi_1
            } else {
                R.drawable.svg_ic_on_boarding_wifi_1
            }
        helper.setImageResource(R.id.rightArrow, _wifi)
        val state: Int =
            if (Store.Dashboard.currentSSID == "" + item.SSID + "") {
                R.drawable.svg_ic_on_boarding_wifi_state_2
            } else {
                R.drawable.svg_ic_on_boarding_wifi_state_1
            }
        // Dim networks whose SSID is longer than 31 characters
        if (item.SSID.length > 31) {
            helper.setAlpha(R.id.parentDoorbell, 0.4f)
        } else {
            // Both branches set alpha because holders are recycled. Without this reset, a
            // 31-character SSID bound into a holder that last showed a 32-character one would stay
            // at 0.4.
            helper.setAlpha(R.id.parentDoorbell, 1f)
        }
        helper.setImageResource(R.id.indicator, state)
    }

    companion object
}
