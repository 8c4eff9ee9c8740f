/*
 * Binds quick reply entries to rows that show their name and a remove button, whose clicks go to
 * the adapter's child click listener.
 */
package com.belvivik.android.store.account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.QuickReply

class QuickReplyAdapter : BaseQuickAdapter<QuickReply, BaseViewHolder>(LayoutResources.recycler_item_quick_reply) {
    override fun convert(helper: BaseViewHolder, item: QuickReply?) {
        item?.apply {
            helper.setText(ViewIds.title, name)
            helper.addOnClickListener(ViewIds.removeBtn)
            // Only an entry with both downloadUrl and id empty hides the title, remove button and
            // bottom line.
            val visible = !(item.downloadUrl.isEmpty() && item.id.isEmpty())
            helper.setGone(ViewIds.title, visible)
            helper.setGone(ViewIds.removeBtn, visible)
            helper.setGone(ViewIds.bottomLine, visible)
        }
    }
}
