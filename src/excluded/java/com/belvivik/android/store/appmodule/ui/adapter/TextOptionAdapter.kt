/*
 * Binds TextOption items to single-row views, filling in the name, description and check marker.
 * The separator flag is false only for the last row of the data.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.TextOption
import res.IdRes
import res.LayoutRes

class TextOptionAdapter: BaseQuickAdapter<TextOption, BaseViewHolder>(LayoutRes.item_text_option) {

    override fun convert(helper: BaseViewHolder, item: TextOption) {
        helper.setText(IdRes.title_tv,item.name)
                .setText(IdRes.detail_tv,item.description)
                .setVisible(IdRes.arrow_iv,item.isChecked)
                .setGone(IdRes.separator,helper.layoutPosition != data.size - 1)
    }

    /**
     * For partial updates with payloads, every field is bound again in the same way as convert, so
     * a rebound row keeps the same separator and marker state.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: TextOption?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        item?.apply {
            helper.setText(IdRes.title_tv,item.name)
                    .setText(IdRes.detail_tv,item.description)
                    .setVisible(IdRes.arrow_iv,item.isChecked)
                    .setGone(IdRes.separator,helper.layoutPosition != data.size - 1)
        }
    }
}
