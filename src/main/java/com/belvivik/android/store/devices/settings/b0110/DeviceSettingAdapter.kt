/*
 * Binds a sectioned list of device settings, where header rows and setting rows use separate
 * layouts. The base adapter's convert and convertHead hooks only delegate to bindSettingItem and
 * bindSectionHeader. Setting rows first reset their icon, title, subtitle, arrow, separator and
 * badge, then fill in extra values for the device name and firmware rows. Header rows toggle their
 * top and bottom views depending on whether the list has an item just before or after them.
 */
package com.belvivik.android.store.devices.settings.b0110

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingAdapter(
    data: MutableList<DeviceSettingSection>,
) : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(
    R.layout.item_setting,
    R.layout.view_section_header,
    data
) {

    override fun convert(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindSettingItem(helper, item)
    }

    override fun convertHead(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindSectionHeader(helper, item)
    }

    fun bindSettingItem(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.setImageResource(R.id.icon_iv, item.t.icon)
            .setText(R.id.title_tv, item.t.title)
            .setText(R.id.subtitle_tv, null)
            .setGone(R.id.arrow_iv, true)
            .setVisible(R.id.separator, !item.isLast)
            .setVisible(R.id.badge_view, false)
            .also {
                // Rows are reused, so the subtitle and badge are reset above and only these two
                // kinds set them again; a FIRMWARE row with hasNewVersion true shows the badge,
                // and any other kind keeps an empty subtitle.
                when (item.t) {
                    DeviceSetting.DEVICE_NAME_B0110 -> {
                        it.setText(R.id.subtitle_tv, item.name)
                    }
                    DeviceSetting.FIRMWARE -> {
                        it.setText(R.id.subtitle_tv, item.firmware?._baseVersion)
                            .setVisible(R.id.badge_view, item.hasNewVersion)
                    }
                }
            }
    }

    fun bindSectionHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        // The neighbour check uses layoutPosition plus or minus one, so the result depends on the
        // header's current place in the list.
        helper.setGone(R.id.top, null != getItem(helper.layoutPosition - 1))
            .setGone(R.id.bottom, null != getItem(helper.layoutPosition + 1))
    }

}
