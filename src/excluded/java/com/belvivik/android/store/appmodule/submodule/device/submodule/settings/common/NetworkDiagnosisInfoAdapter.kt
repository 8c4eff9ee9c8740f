/*
 * Shows each diagnosis string as a row and makes the localized button_here phrase inside it
 * clickable. A tap on that phrase is passed on as an item-child click on text_tv with the row's
 * layout position, so the owner handles it through its item-child click listener.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.wuuklib.util.setClickable
import res.IdRes
import res.LayoutRes
import res.StringRes

class NetworkDiagnosisInfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(LayoutRes.item_network_diagnosis_info) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(IdRes.text_tv, item)

        helper.getView<TextView>(IdRes.text_tv).setClickable(
            StringResolver.getString(StringRes.button_here), {
                // If no item-child listener is set, the safe call makes the tap do nothing.
                onItemChildClickListener?.onItemChildClick(
                    this,
                    helper.getView(IdRes.text_tv),
                    helper.layoutPosition
                )
            }
        )
    }

}
