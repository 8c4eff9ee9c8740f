/*
 * Renders a sectioned settings list in which headers and setting rows use separate layouts:
 * convert binds rows and convertHead binds headers. Each row first gets its icon and title, and
 * then the branch for its DeviceSetting fills in a subtitle, arrow or badge.
 */
package com.belvivik.android.store.devices.settings.b0210

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.DeviceSetting

class SettingAdapter(data: MutableList<DeviceSettingSection>) : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(LayoutResources.item_setting, LayoutResources.view_section_header, data) {

    private fun bindSetting(helper: BaseViewHolder, item: DeviceSettingSection) {
        // The defaults come first (subtitle cleared, arrow gone, badge and format icon hidden)
        // because views are reused between items. Without them, a recycled row would keep the
        // previous item's subtitle or badge whenever its own setting matches no branch below.
        helper.setImageResource(ViewIds.icon_iv, item.t.icon)
                .setText(ViewIds.title_tv, item.t.title)
                .setText(ViewIds.subtitle_tv, null)
                .setGone(ViewIds.arrow_iv, true)
                .setVisible(ViewIds.separator, !item.isLast)
                .setVisible(ViewIds.badge_view, false)
                .setVisible(ViewIds.needFormatIv, false)
        when (item.t) {
            DeviceSetting.DEVICE_NAME_B0210 -> {
                helper.setText(ViewIds.subtitle_tv, item.name)
            }
            DeviceSetting.LOCAL_STORAGE -> {
                // With no sdInfo, the subtitle reads "N/A". The arrow is gone only when sdInfo
                // exists and totalSize is nonzero, so it shows when sdInfo is null or totalSize is
                // 0.
                helper.setText(ViewIds.subtitle_tv, item.sdInfo?.getDescription() ?: "N/A")
                    .setGone(ViewIds.arrow_iv, item.sdInfo != null && item.sdInfo!!.totalSize != 0L)
            }
            DeviceSetting.FIRMWARE -> {
                // The subtitle is null when there is no firmware, and the badge shows only when
                // hasNewVersion is true.
                helper.setText(ViewIds.subtitle_tv, item.firmware?._baseVersion)
                    .setVisible(ViewIds.badge_view, item.hasNewVersion)
            }
            DeviceSetting.TIME_ZONE -> {
                helper.setText(ViewIds.subtitle_tv, item.timeZone)
            }
            else -> {
            }
        }
    }

    private fun bindHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        // The top view shows only when nothing sits at the position before this header, and the
        // bottom view only when nothing follows it.
        helper.setGone(ViewIds.top, getItem(helper.layoutPosition - 1) != null)
                .setGone(ViewIds.bottom, getItem(helper.layoutPosition + 1) != null)
    }

    override fun convert(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindSetting(helper, item)
    }

    override fun convertHead(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindHeader(helper, item)
    }
}
