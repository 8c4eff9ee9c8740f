/*
 * Binds setting rows and section headers for this model's settings list. Each item bind resets
 * icon, title, subtitle, arrow, separator, badge and format marker before the setting kind fills
 * its subtitle, because holders are reused; header binds toggle spacers from the neighbouring
 * rows.
 */
package com.belvivik.android.store.devices.settings.y0410

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSectionAdapterY0410(data: MutableList<DeviceSettingSection>) :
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
        // Kinds not matched here keep an empty subtitle and no arrow.
        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0410 -> {
                holder.setText(ViewIds.subtitle_tv, item.name)
            }
            DeviceSetting.RECORDING_DURATION -> {
                val recordingDuration = item.recordingDuration
                // A duration of 30 reads 30s; null leaves the subtitle empty.
                val duration = recordingDuration?.let { "${it}s" }
                holder.setText(ViewIds.subtitle_tv, duration)
            }
            DeviceSetting.FIRMWARE -> {
                holder.setText(ViewIds.subtitle_tv, item.firmware?.version?.toString())
                    .setVisible(ViewIds.badge_view, item.hasNewVersion)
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
        // A row before the header hides the top spacer and a row after hides the bottom one; past
        // either end getItem yields null, so that spacer stays.
        holder.setGone(ViewIds.top, getItem(holder.layoutPosition - 1) != null)
            .setGone(ViewIds.bottom, getItem(holder.layoutPosition + 1) != null)
    }
}
