/*
 * Shows each diagnosis info string in a row and turns the "here" text inside it into a clickable
 * span. A tap is forwarded to the adapter's item-child click listener with the row's position, so
 * the host decides what happens.
 */
package com.belvivik.android.store.devices.settings

import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.setClickableText

class NetworkDiagnosisInfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(LayoutResources.item_network_diagnosis_info) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(ViewIds.text_tv, item)
            .getView<TextView>(ViewIds.text_tv)
            .setClickableText(StringUtils.getString(StringResources.button_here), {
                // layoutPosition is read at tap time, so it reflects the row's current position.
                onItemChildClickListener?.onItemChildClick(this, helper.getView(ViewIds.text_tv), helper.layoutPosition)
            })
    }
}
