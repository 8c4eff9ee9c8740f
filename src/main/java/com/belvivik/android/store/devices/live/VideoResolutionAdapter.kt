/*
 * Binds each resolution to a text row whose arrow visibility follows its checked flag, with a
 * separator under every row but the last.
 */
package com.belvivik.android.store.devices.live

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class VideoResolutionAdapter : BaseQuickAdapter<VideoResolutionItem, BaseViewHolder>(LayoutResources.item_text) {

    override fun convert(helper: BaseViewHolder, item: VideoResolutionItem) {
        // The last row is where layoutPosition equals data.size - 1, for example position 2 of
        // three items.
        helper.setText(ViewIds.title_tv, item.value.name)
                .setGone(ViewIds.arrow_iv, item.isChecked)
                .setVisible(ViewIds.separator, helper.layoutPosition != data.size - 1)
    }
}
