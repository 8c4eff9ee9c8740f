/*
 * Displays watermark modes under section headers. Content rows use the text layout and show a
 * localized label per mode, plus an arrow on the checked entry. Header rows use the header layout
 * and show only the entry's header text.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.Watermark

class WatermarkSectionAdapter(data: List<WatermarkModeEntity>) :
    BaseSectionQuickAdapter<WatermarkModeEntity, BaseViewHolder>(
        LayoutResources.item_text,
        LayoutResources.item_ringtone_header_b0210,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: WatermarkModeEntity) {
        // Content entries must carry a mode; a null one throws here.
        val mode = item.t!!
        helper.setText(
            ViewIds.title_tv, when (mode) {
                Watermark.Mode.NONE -> StringResources.none
                Watermark.Mode.TIME_ONLY -> StringResources.watermark_setting_timestamp_only
                Watermark.Mode.ALL -> StringResources.watermark_setting_logo_and_timestamp
            }
        ).setGone(ViewIds.arrow_iv, item.isChecked)
    }

    override fun convertHead(helper: BaseViewHolder, item: WatermarkModeEntity) {
        helper.setText(ViewIds.title_tv, item.header)
    }
}
