/*
 * Binds each Wi-Fi scan result to a row. The row shows the network name, a signal-strength icon
 * and a marker for the network recorded in Store.Dashboard.currentSSID, and it is dimmed when the
 * name is longer than 31 characters.
 */
package com.belvivik.android.store.devices.onboarding

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.Store

class WifiListAdapter :
    BaseQuickAdapter<ScanResult, BaseViewHolder>(LayoutResources.recycler_item_doorbell_onboard_wifi) {
    companion object {
    }

    @SuppressLint("MissingPermission")
    override fun convert(helper: BaseViewHolder, item: ScanResult) {
        helper.setText(ViewIds.title, item.SSID)
        val rssi =
            WifiManager.calculateSignalLevel(item.level, 5)
        val wifiStrengthIcon = when (rssi) {
            4, 5 -> {
                DrawableIds.svg_ic_on_boarding_wifi_4
            }
            3 -> {
                DrawableIds.svg_ic_on_boarding_wifi_3
            }
            2 -> {
                DrawableIds.svg_ic_on_boarding_wifi_2
            }
            1 -> {
                DrawableIds.svg_ic_on_boarding_wifi_1
            }
            else -> DrawableIds.svg_ic_on_boarding_wifi_1
        }
        helper.setImageResource(ViewIds.rightArrow, wifiStrengthIcon)
        // The scan SSID is wrapped in double quotes before the comparison, so currentSSID must
        // hold the quoted form. A scan SSID of Home matches only a stored value that includes the
        // surrounding quotes.
        @DrawableRes val indicator =
            if (Store.Dashboard.currentSSID == "\"${item.SSID}\"") DrawableIds.svg_ic_on_boarding_wifi_state_2 else DrawableIds.svg_ic_on_boarding_wifi_state_1
        // Long names are dimmed, not removed. A 32-character name gets alpha 0.4 and a
        // 31-character one stays fully opaque. The explicit 1f resets recycled rows that were
        // dimmed before.
        if (item.SSID.length > 31) {
            helper.setAlpha(ViewIds.parentDoorbell, 0.4f)
        } else {
            helper.setAlpha(ViewIds.parentDoorbell, 1f)
        }
        helper.setImageResource(ViewIds.indicator, indicator)
    }

}
