/*
 * Binds setting rows and section headers for one device model's settings list. Each item bind
 * first resets every view to a default, since holders are reused between rows, then the setting
 * kind overrides only what it shows; header binds adjust spacers from their neighbours.
 */
package com.belvivik.android.store.devices.settings.y0310

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSectionAdapterY0310(data: MutableList<DeviceSettingSection>) :
    BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(
        LayoutResources.item_setting,
        LayoutResources.view_section_header,
        data
    ) {

    public override fun convert(holder: BaseViewHolder, item: DeviceSettingSection) {
        bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: DeviceSettingSection) {
        holder.setImageResource(ViewIds.icon_iv, item.t.icon)
            .setText(ViewIds.title_tv, item.t.title)
            .setText(ViewIds.subtitle_tv, null)
            .setGone(ViewIds.arrow_iv, true)
            .setVisible(ViewIds.separator, !item.isLast)
            .setVisible(ViewIds.badge_view, false)
            .setVisible(ViewIds.needFormatIv, false)
        // Settings not listed here keep the defaults: no subtitle and no arrow.
        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0310 -> {
                holder.setText(ViewIds.subtitle_tv, item.name)
            }
            DeviceSetting.SD_CARD -> {
                val info = item.info
                // Example: needFormat 1 shows Action Required; a missing info makes sdInfo null
                // and shows N/A.
                val text =
                    if (info != null && info.needFormat == 1) "Action Required" else item.sdInfo?.getDescription()
                        ?: "N/A"
                holder.setText(ViewIds.subtitle_tv, text)
                    .setGone(ViewIds.arrow_iv, info != null && info.totalSize != 0L || info?.needFormat == 1)
                    .setVisible(ViewIds.needFormatIv, info != null && info.needFormat == 1)
            }
            DeviceSetting.WIFI -> {
                holder.setText(ViewIds.subtitle_tv, item.info?.wifi)
                    .setGone(ViewIds.arrow_iv, false)
            }
            DeviceSetting.FIRMWARE -> {
                holder.setText(ViewIds.subtitle_tv, item.firmware?._baseVersion)
                    .setVisible(ViewIds.badge_view, item.hasNewVersion)
            }
            DeviceSetting.TIME_ZONE -> {
                holder.setText(ViewIds.subtitle_tv, item.info?.timeZone)
            }
        }

    }

    public override fun convertHead(holder: BaseViewHolder, item: DeviceSettingSection) {
        bindHeader(holder, item)
    }

    fun bindHeader(
        holder: BaseViewHolder,
        item: DeviceSettingSection
    ) {
        // A neighbouring row on either side hides that spacer; getItem yields null past the list
        // ends, so the first header keeps its top spacer.
        holder.setGone(ViewIds.top, getItem(holder.layoutPosition - 1) != null)
            .setGone(ViewIds.bottom, getItem(holder.layoutPosition + 1) != null)
    }
}
