/*
 * Binds QuickReply items to rows that show either a titled entry with a remove button or, for an
 * item with an empty downloadUrl and empty id, only an add button; the host receives clicks from
 * the remove and add buttons as child clicks.
 */
package com.belvivik.android.store.appmodule.submodule.account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.QuickReply

import dialog.AppLogger

class QuickReplyAdapter : BaseQuickAdapter<QuickReply, BaseViewHolder>(R.layout.recycler_item_quick_reply) {

    override fun convert(helper: BaseViewHolder, item: QuickReply?) {
        AppLogger.log("quickAdapter", "----convert $item")
        item?.let {
            helper.setText(R.id.title, it.name)
            helper.addOnClickListener(R.id.removeBtn)

            // setGone(id, true) shows a view and false hides it, so an item with both fields empty
            // hides the title, remove button and divider and shows only the add button.
            if (item.downloadUrl.isEmpty() && item.id.isEmpty()) {
                helper.setGone(R.id.title, false)
                helper.setGone(R.id.removeBtn, false)
                helper.setGone(R.id.bottomLine, false)

                helper.setGone(R.id.addQuickReplyBtn, true)
                helper.addOnClickListener(R.id.addQuickReplyBtn)
            } else {
                helper.setGone(R.id.title, true)
                helper.setGone(R.id.removeBtn, true)
                helper.setGone(R.id.bottomLine, true)

                helper.setGone(R.id.addQuickReplyBtn, false)
            }

        }
    }
}
