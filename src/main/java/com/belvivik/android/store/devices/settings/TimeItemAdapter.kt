/*
 * Binds TimeItem rows into item_text, using text as the title and toggling the arrow from
 * isChecked. A changed isChecked only shows once the row is bound again.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R

class TimeItemAdapter() : BaseQuickAdapter<TimeItem, BaseViewHolder>(R.layout.item_text) {
    override fun convert(holder: BaseViewHolder, item: TimeItem) = this.bindItem(holder, item)

    fun bindItem(holder: BaseViewHolder, item: TimeItem) {
        holder.setText(R.id.title_tv, item.text)
        holder.setGone(R.id.arrow_iv, item.isChecked)
    }
}
