/*
 * Binds TextOption items into item_text_option rows with name, description and an arrow that is
 * visible only for the checked item. convertPayloads repeats the same binding, so partial
 * refreshes update every field.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.TextOption

class TextOptionAdapter : BaseQuickAdapter<TextOption, BaseViewHolder>(R.layout.item_text_option) {

    override fun convert(helper: BaseViewHolder, item: TextOption) {
        helper
            .setText(R.id.title_tv, item.name)
            .setText(R.id.detail_tv, item.description)
            .setVisible(R.id.arrow_iv, item.isChecked)
            .setGone(R.id.separator, helper.layoutPosition != data.size - 1)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: TextOption?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        item?.let {
            helper
                .setText(R.id.title_tv, it.name)
                .setText(R.id.detail_tv, it.description)
                .setVisible(R.id.arrow_iv, it.isChecked)
                .setGone(R.id.separator, helper.layoutPosition != data.size - 1)
        }
    }
}
