/*
 * Binds ListItem<Sensitivity> rows into item_text: convert delegates to bindItem, which sets the
 * title from the Sensitivity's toString and toggles the arrow view from isChecked. The text shown
 * therefore depends on that toString.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.Sensitivity

class SensitivityAdapter() : BaseQuickAdapter<ListItem<Sensitivity>, BaseViewHolder>(R.layout.item_text) {

    override fun convert(holder: BaseViewHolder, item: ListItem<Sensitivity>) {
        this.bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: ListItem<Sensitivity>) {
        holder.setText(R.id.title_tv, (item.data as Sensitivity).toString())
                .setGone(R.id.arrow_iv, item.isChecked)
    }
}
