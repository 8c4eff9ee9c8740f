/*
 * Binds a sectioned device settings list: the base adapter calls convert for item rows and
 * convertHead for header rows, which forward to bindItem and bindHeader. bindItem resets each
 * recycled row, then fills the subtitle and indicator views according to the row's DeviceSetting.
 * bindHeader sets the top and bottom views from whether the neighbouring positions hold an item.
 */
package com.belvivik.android.store.devices.settings.ba540

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingAdapter(data: MutableList<DeviceSettingSection>)
    : BaseSectionQuickAdapter<DeviceSettingSection, BaseViewHolder>(
        LayoutResources.item_setting, LayoutResources.view_section_header, data) {

    /**
     * Holders are reused, so the views this method may change are reset first; otherwise a row
     * last bound as the SD card could keep its help icon or click listener.
     */
    fun bindItem(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.apply {
            setImageResource(ViewIds.icon_iv, item.t.icon)
                    .setText(ViewIds.title_tv, item.t.title)
                    .setText(ViewIds.subtitle_tv, null)
                    .setGone(ViewIds.arrow_iv, true)
                    .setVisible(ViewIds.separator, !item.isLast)
                    .setVisible(ViewIds.badge_view, false)
                    .setVisible(ViewIds.needFormatIv, false)
            // Fetched as a TextView so its compound drawable, padding and click listener can be
            // set directly.
            val subtitle = itemView.findViewById<TextView>(ViewIds.subtitle_tv)
            subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            subtitle.setCompoundDrawablePadding(0)
            subtitle.setOnClickListener(null)

            // Settings without a branch here keep the defaults set above.
            when(item.t) {
                DeviceSetting.DEVICE_NAME_BA540 -> {
                    setText(ViewIds.subtitle_tv, item.name)
                }
                DeviceSetting.SD_CARD -> {
                    // A null info yields false.
                    val needFormat = item.info?.needFormat == 1
                    // Examples: needFormat 1 gives Action Required, and a null info gives N/A. The
                    // arrow flag is false for a null info, or for a totalSize of 0 without
                    // needFormat.
                    setText(ViewIds.subtitle_tv, if (needFormat) "Action Required" else (item.sdInfo?.getDescription()
                            ?: "N/A"))
                            .setGone(ViewIds.arrow_iv, (item.info != null && item.info?.totalSize != 0L) || item.info?.needFormat == 1)
                            .setVisible(ViewIds.needFormatIv, needFormat)

                    // A known card reporting no capacity gets a help link
                    if (!needFormat && item.info?.totalSize == 0L) {
                        subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.ic_help, 0)
                        subtitle.setCompoundDrawablePadding(mContext.resources.getDimensionPixelSize(DimenResources.dp_8))
                        subtitle.setOnClickListener { openHelpArticle(it) }
                    }
                }
                // The arrow flag is false whatever the info holds.
                DeviceSetting.WIFI -> {
                    setText(ViewIds.subtitle_tv, item.info?.wifi)
                            .setGone(ViewIds.arrow_iv, false)
                }
                DeviceSetting.FIRMWARE -> {
                    setText(ViewIds.subtitle_tv, item.firmware?._baseVersion)
                            .setVisible(ViewIds.badge_view, item.hasNewVersion)
                }
                DeviceSetting.TIME_ZONE -> {
                    setText(ViewIds.subtitle_tv, item.info?.timeZone)
                }
            }
        }
    }

    /**
     * Reads the address from the store.help.ba5xx.url system property and falls back to the
     * built-in one.
     */
    private fun openHelpArticle(view: View) {
        WebViewActivity.start(mContext, System.getProperty("store.help.ba5xx.url", "https://support.example/hc/en-us/articles/38175666360217"))
    }

    /**
     * Each flag is true when getItem returns an item at the adjacent position.
     */
    fun bindHeader(helper: BaseViewHolder, item: DeviceSettingSection) {
        helper.apply {
            setGone(ViewIds.top, getItem(layoutPosition - 1) != null)
                    .setGone(ViewIds.bottom, getItem(layoutPosition + 1) != null)
        }
    }

    public override fun convert(holder: BaseViewHolder, item: DeviceSettingSection) {
        bindItem(holder, item)
    }

    public override fun convertHead(helper: BaseViewHolder, item: DeviceSettingSection) {
        bindHeader(helper, item)
    }
}
