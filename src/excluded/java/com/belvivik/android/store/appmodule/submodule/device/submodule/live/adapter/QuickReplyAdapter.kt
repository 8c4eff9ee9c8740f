/*
 * Binds each quick-reply item to a row showing its name, and registers the send button for the
 * adapter's child-click callback.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.QuickReplyItem
import res.R

class QuickReplyAdapter: BaseQuickAdapter<QuickReplyItem, BaseViewHolder>(
    R.layout.item_live_quick_reply) {
    override fun convert(helper: BaseViewHolder, item: QuickReplyItem) {
        helper.setText(R.id.name_tv, item.value.name)
            .setVisible(R.id.separator, helper.layoutPosition != data.size - 1)
            .addOnClickListener(R.id.send_btn)
    }
}
