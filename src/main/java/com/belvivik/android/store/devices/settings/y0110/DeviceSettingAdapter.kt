/*
 * Binds the rows of a sectioned settings list: the adapter sends content rows to bindItem and
 * header rows to bindHeader. bindItem first resets every view of the row to a default. The when on
 * the row's DeviceSetting then fills in only what that setting needs, from the section's name,
 * info, firmware or faceEnable. bindHeader sets the header's top and bottom views by whether rows
 * sit next to it.
 */
package com.belvivik.android.store.devices.settings.y0110

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingAdapter(data: List<DeviceSettingSection>)
    : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(R.layout.item_setting, R.layout.view_section_header, data) {

    override fun convert(holder: BaseViewHolder, item: DeviceSettingSection) = bindItem(holder, item)

    override fun convertHead(holder: BaseViewHolder, item: DeviceSettingSection) = bindHeader(holder, item)

    fun bindItem(helper: BaseViewHolder, item: DeviceSettingSection) {
        // Every view is reset first because holders are reused while scrolling; without this, a
        // subtitle, badge or warning icon from an earlier row would stay on this one.
        helper.setImageResource(R.id.icon_iv, item.t.icon)
                .setText(R.id.title_tv, item.t.title)
                .setText(R.id.subtitle_tv, null)
                .setGone(R.id.arrow_iv, true)
                .setVisible(R.id.separator, !item.isLast)
                .setVisible(R.id.badge_view, false)
                .setVisible(R.id.needFormatIv, false)

        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0310 -> helper.setText(R.id.subtitle_tv, item.name)

            // Example: needFormat 1 gives "Action Required", shows needFormatIv and passes true
            // for the arrow. With info null, the subtitle falls back to getSdInfo's description or
            // "N/A", and the arrow flag is false.
            DeviceSetting.SD_CARD -> helper.setText(R.id.subtitle_tv, if (item.info?.needFormat == 1) "Action Required" else item.getSdInfo()?.getDescription() ?: "N/A")
                    .setGone(R.id.arrow_iv, item.info != null && (item.info?.totalSize != 0L || item.info?.needFormat == 1))
                    .setVisible(R.id.needFormatIv, item.info?.needFormat == 1)

            DeviceSetting.WIFI -> helper.setText(R.id.subtitle_tv, item.info?.wifi)
                    .setGone(R.id.arrow_iv, false)

            DeviceSetting.FIRMWARE -> helper.setText(R.id.subtitle_tv, item.firmware?._baseVersion)
                    .setVisible(R.id.badge_view, item.getHasNewVersion())

            DeviceSetting.TIME_ZONE -> helper.setText(R.id.subtitle_tv, item.info?.timeZone)

            // A null faceEnable leaves the subtitle cleared instead of showing on or off.
            DeviceSetting.FACIAL -> if (item.faceEnable != null) {
                helper.setText(R.id.subtitle_tv, if (item.faceEnable!!) R.string.on else R.string.off)
            }
            else -> {
            }
        }
    }

    fun bindHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.setGone(R.id.top, getItem(helper.layoutPosition - 1) !== null)
                .setGone(R.id.bottom, getItem(helper.layoutPosition + 1) !== null)
    }
}
