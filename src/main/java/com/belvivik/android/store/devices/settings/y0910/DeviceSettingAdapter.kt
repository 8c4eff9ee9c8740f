/*
 * Binds a device's settings list, where each DeviceSettingSection is either a header row, drawn by
 * bindSectionHeader, or a setting row, drawn by bindSetting from device info, name, firmware or
 * the face flag.
 */
package com.belvivik.android.store.devices.settings.y0910

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingAdapter(data: List<DeviceSettingSection>) : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(
    LayoutResources.item_setting, LayoutResources.view_section_header, data) {

    override fun convert(holder: BaseViewHolder, item: DeviceSettingSection) {
        bindSetting(holder, item)
    }

    override fun convertHead(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindSectionHeader(helper, item)
    }

    /**
     * Every toggled view is reset first, because a recycled holder still shows the last row's
     * subtitle, badge or arrow; types with no branch below keep these defaults.
     */
    fun bindSetting(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.setImageResource(ViewIds.icon_iv, item.t.icon)
            .setText(ViewIds.title_tv, item.t.title)
            .setText(ViewIds.subtitle_tv, null)
            .setGone(ViewIds.arrow_iv, true)
            .setVisible(ViewIds.separator, !item.isLast)
            .setVisible(ViewIds.badge_view, false)
            .setVisible(ViewIds.needFormatIv,false)
        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0910 -> {
                helper.setText(
                    ViewIds.subtitle_tv, item.name
                )
            }
            // With needFormat at 1 the row shows "Action Required" and the format icon; otherwise
            // the SD description, or "N/A" when info is missing. The arrow flag is false without
            // info, since totalSize then counts as 0.
            DeviceSetting.SD_CARD -> {
                helper.setText(
                    ViewIds.subtitle_tv, if (item.info?.needFormat == 1) {
                        "Action Required"
                    } else {
                        item.sdInfo?.getDescription() ?: "N/A"
                    }
                )
                    .setGone(
                        ViewIds.arrow_iv, (item.info?.totalSize ?: 0L) != 0L || item.info?.needFormat == 1
                    )
                    .setVisible(ViewIds.needFormatIv, item.info?.needFormat == 1)
            }
            DeviceSetting.WIFI -> {
                helper.setText(ViewIds.subtitle_tv, item.info?.wifi)
                    .setGone(ViewIds.arrow_iv, false)
            }
            // The badge shows only when the local and latest base versions are both known and the
            // local one is lower.
            DeviceSetting.FIRMWARE -> {
                helper.setText(ViewIds.subtitle_tv, item.firmware?._baseVersion)
                    .setVisible(ViewIds.badge_view, item.hasNewVersion)
            }
            DeviceSetting.TIME_ZONE -> {
                helper.setText(ViewIds.subtitle_tv, item.info?.timeZone)
            }
            DeviceSetting.FACIAL -> {
                // A null faceEnable leaves the subtitle blank from the reset above; otherwise it
                // reads on or off.
                item.faceEnable?.let {
                    helper.setText(ViewIds.subtitle_tv, if (it) StringResources.on else StringResources.off)
                }
            }
        }
    }

    fun bindSectionHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        // Top and bottom toggle on whether an item exists just before or after this header.
        helper.setGone(ViewIds.top, getItem(helper.layoutPosition - 1) != null)
            .setGone(ViewIds.bottom, getItem(helper.layoutPosition + 1) != null)
    }

}
