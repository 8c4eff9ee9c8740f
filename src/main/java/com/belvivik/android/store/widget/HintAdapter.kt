/*
 * Binds each string into the hintText view of recycler_item_hint_text and makes the phrase
 * "Customer Service Center" inside it clickable through setClickableText, forwarding a tap to the
 * adapter's item-child click listener.
 */
package com.belvivik.android.store.widget

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.setClickableText

class HintAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    LayoutResources.recycler_item_hint_text
) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(ViewIds.hintText, item)

        val view = helper.getView<View>(ViewIds.hintText)

        val customerString = "Customer Service Center"
        (view as TextView).setClickableText(customerString, {
            // The listener and helper.layoutPosition are read when the tap happens, so they
            // reflect the current listener and row position.
            onItemChildClickListener
                ?.onItemChildClick(this@HintAdapter,
                    helper.getView(ViewIds.hintText),
                    helper.layoutPosition)
        }, false)
    }
}
