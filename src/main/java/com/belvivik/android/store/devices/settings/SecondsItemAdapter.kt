/*
 * Binds ListItem<Int> rows into item_text, showing the number as a seconds label with the arrow
 * view toggled by isChecked.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.ListItem

class SecondsItemAdapter() : BaseQuickAdapter<ListItem<Int>, BaseViewHolder>(R.layout.item_text) {

    override fun convert(holder: BaseViewHolder, item: ListItem<Int>) {
        bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: ListItem<Int>) {
        // For example, a data value of 30 becomes the title "30s".
        holder.setText(R.id.title_tv, "${(item.data as Number).toInt()}s")
        holder.setGone(R.id.arrow_iv, item.isChecked)
    }
}
