/*
 * Binds UnitItem rows into item_text, using text as the title and isChecked to toggle the arrow
 * view; value is never displayed.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R

class UnitItemAdapter() : BaseQuickAdapter<UnitItem, BaseViewHolder>(R.layout.item_text) {
    override fun convert(holder: BaseViewHolder, item: UnitItem) {
        this.bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: UnitItem) {
        holder.setText(R.id.title_tv, item.text)
        holder.setGone(R.id.arrow_iv, item.isChecked)
    }
}
