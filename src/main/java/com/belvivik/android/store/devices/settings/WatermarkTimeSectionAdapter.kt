/*
 * Shows watermark time-format choices as a sectioned list. Header entities use the ringtone header
 * layout and show their header text. Other entities use item_text and show a 24-hour or 12-hour
 * label, with the arrow toggled by isChecked.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.Watermark

class WatermarkTimeSectionAdapter (data: List<WatermarkTimeEntity>)
    : BaseSectionQuickAdapter<WatermarkTimeEntity, BaseViewHolder>(
        R.layout.item_text,
        R.layout.item_ringtone_header_b0210,
        data) {

    override fun convert(holder: BaseViewHolder, item: WatermarkTimeEntity) {
        this.bindItem(holder, item)
    }

    override fun convertHead(holder: BaseViewHolder, entity: WatermarkTimeEntity) {
        this.bindHeader(holder, entity)
    }

    fun bindItem(holder: BaseViewHolder, item: WatermarkTimeEntity) {
        // The when covers both TimeFormat values and passes a string resource id; the !! means any
        // entity reaching convert must carry a non-null t.
        holder.setText(R.id.title_tv, when (item.t!!) {
                                        Watermark.TimeFormat.F24 -> R.string.watermark_setting_time_format_24
                                        Watermark.TimeFormat.F12 -> R.string.watermark_setting_time_format_12
                                    })
              .setGone(R.id.arrow_iv, item.isChecked)
    }

    fun bindHeader(holder: BaseViewHolder, item: WatermarkTimeEntity) {
        holder.setText(R.id.title_tv, item.header)
    }
}
