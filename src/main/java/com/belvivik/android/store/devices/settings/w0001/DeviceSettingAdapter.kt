/*
 * Binds a sectioned device settings list: the base adapter sends ordinary rows through convert to
 * bindSettingItem and header rows through convertHead to bindSectionHeader. Each
 * DeviceSettingSection carries the setting kind in t plus the device values that fill that row's
 * subtitle.
 */
package com.belvivik.android.store.devices.settings.w0001

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingAdapter(data: List<DeviceSettingSection>) :
    BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(
        LayoutResources.item_setting, LayoutResources.view_section_header, data
    ) {

    fun bindSettingItem(helper: BaseViewHolder, item: DeviceSettingSection) {
        // Holders are reused, so every row is first reset to defaults (no subtitle, badge or
        // format icon, separator hidden when isLast). The when below then overrides only what its
        // setting needs, and unlisted settings keep these defaults.
        helper.setImageResource(ViewIds.icon_iv, item.t.icon)
            .setText(ViewIds.title_tv, item.t.title)
            .setText(ViewIds.subtitle_tv, null)
            .setGone(ViewIds.arrow_iv, true)
            .setVisible(ViewIds.separator, !item.isLast)
            .setVisible(ViewIds.badge_view, false)
            .setVisible(ViewIds.needFormatIv, false)

        when (item.t) {
            DeviceSetting.DEVICE_NAME_W0001 -> {
                helper.setText(ViewIds.subtitle_tv, item.name)
            }
            DeviceSetting.SD_CARD -> {
                val sdInfo: SDInfo? = item.sdInfo
                // A null sdInfo shows "N/A". The arrow flag is true only when info exists and
                // totalSize is nonzero, so a card reporting 0 bytes looks the same as one with no
                // info.
                val des = sdInfo?.getDescription() ?: "N/A"
                helper.setText(ViewIds.subtitle_tv, des)
                helper.setGone(ViewIds.arrow_iv, sdInfo != null && sdInfo.totalSize != 0L)
            }
            DeviceSetting.WIFI -> {
                helper.setText(ViewIds.subtitle_tv, item.ssid)
                helper.setGone(ViewIds.arrow_iv, false)
            }
            DeviceSetting.RECORDING_DURATION -> {
                // A duration of 30 becomes "30s". A null duration leaves the subtitle empty.
                helper.setText(ViewIds.subtitle_tv, item.recordingDuration?.let { "${it}s" })
            }
            DeviceSetting.FIRMWARE -> {
                helper.setText(ViewIds.subtitle_tv, item.firmware?.version?.toString())
                    .setVisible(ViewIds.badge_view, item.hasNewVersion)
            }
            DeviceSetting.TIME_ZONE -> {
                helper.setText(ViewIds.subtitle_tv, item.timeZone)
            }
        }
    }

    fun bindSectionHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        // Each header's top and bottom flags depend on whether an item exists just before or after
        // it, so the first and last headers differ from the rest.
        helper.setGone(ViewIds.top, getItem(helper.layoutPosition - 1) !== null)
            .setGone(ViewIds.bottom, getItem(helper.layoutPosition + 1) !== null)
    }

    override fun convert(helper: BaseViewHolder, item: DeviceSettingSection) =
        bindSettingItem(helper, item)

    override fun convertHead(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindSectionHeader(helper, item)
    }
}
