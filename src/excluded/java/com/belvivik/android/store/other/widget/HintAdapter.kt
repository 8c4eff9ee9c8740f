/*
 * Binds each hint string into a text row and passes the phrase "Customer Service Center" to
 * setClickable, whose callback forwards to the adapter's item-child click listener with the hint
 * view and its layout position.
 */
package com.belvivik.android.store.other.widget

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.wuuklib.util.setClickable
import res.IdRes
import res.LayoutRes

class HintAdapter() : BaseQuickAdapter<String, BaseViewHolder>(LayoutRes.recycler_item_hint_text){
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(IdRes.hintText, item)
        helper.getView<TextView>(IdRes.hintText).setClickable("Customer Service Center",{ onItemChildClickListener?.onItemChildClick(this,helper.getView<View>(IdRes.hintText),helper.layoutPosition)}, false)
    }
}
