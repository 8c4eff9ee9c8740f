/*
 * Binds the rows of the recording settings list the same way DeviceSettingAdapter does. Each row
 * is reset to its defaults, and then the row's DeviceSetting decides which DeviceSettingSection
 * value fills the subtitle or the badge.
 */
package com.belvivik.android.store.devices.settings.y0210

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.DeviceSetting

class RecordingSettingAdapter(data: List<DeviceSettingSection>)
    : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(R.layout.item_setting, R.layout.view_section_header, data) {

    override fun convert(holder: BaseViewHolder, item: DeviceSettingSection) = bindItem(holder, item)

    override fun convertHead(holder: BaseViewHolder, item: DeviceSettingSection) = bindHeader(holder, item)

    fun bindItem(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.setImageResource(R.id.icon_iv, item.t.icon)
                .setText(R.id.title_tv, item.t.title)
                .setText(R.id.subtitle_tv, null)
                .setGone(R.id.arrow_iv, true)
                .setVisible(R.id.separator, !item.isLast)
                .setVisible(R.id.badge_view, false)
                .setVisible(R.id.needFormatIv, false)

        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0410 -> helper.setText(R.id.subtitle_tv, item.name)

            // A duration of 30 shows "30s"; a null duration leaves the subtitle cleared by the
            // reset above.
            DeviceSetting.RECORDING_DURATION -> helper.setText(R.id.subtitle_tv, if (item.recordingDuration != null) "${item.recordingDuration}s" else null)

            // The subtitle is the firmware version's text. The badge follows hasNewVersion, so it
            // shows only when both firmwares are known and one part is older.
            DeviceSetting.FIRMWARE -> helper.setText(R.id.subtitle_tv, item.firmware?.version?.toString())
                    .setVisible(R.id.badge_view, item.hasNewVersion)

            DeviceSetting.RINGTONE -> helper.setText(R.id.subtitle_tv, item.name)
            else -> {
            }
        }
    }

    fun bindHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        // getItem returns null past either end of the data, so the top and bottom flags reflect
        // whether the header has a row before it and a row after it.
        helper.setGone(R.id.top, getItem(helper.layoutPosition - 1) !== null)
                .setGone(R.id.bottom, getItem(helper.layoutPosition + 1) !== null)
    }
}
