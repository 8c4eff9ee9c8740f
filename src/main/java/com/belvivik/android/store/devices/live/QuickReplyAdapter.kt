/*
 * Binds QuickReplyItem rows for a RecyclerView. Each row shows the reply's name, hides its
 * separator on the last row, and reports taps on the send button through the adapter's child-click
 * listener.
 */
package com.belvivik.android.store.devices.live

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class QuickReplyAdapter : BaseQuickAdapter<QuickReplyItem, BaseViewHolder>(LayoutResources.item_live_quick_reply) {
    override fun convert(helper: BaseViewHolder, item: QuickReplyItem) {
        bindItem(helper, item)
    }

    fun bindItem(helper: BaseViewHolder, item: QuickReplyItem) {
        helper
            .setText(ViewIds.name_tv, item.value.name)
            .setVisible(ViewIds.separator, helper.layoutPosition != (data.size - 1))
            .addOnClickListener(ViewIds.send_btn)
    }
}
