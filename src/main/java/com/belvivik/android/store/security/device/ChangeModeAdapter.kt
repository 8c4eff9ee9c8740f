/*
 * Binds each SecurityMode row's name and description and ties moreIv's visibility to the mode's
 * isSelected flag. It also registers itemView and moreIv as child-click targets so that
 * ChangeModeActivity's item-child listener receives the taps.
 */
package com.belvivik.android.store.security.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.SecurityMode

class ChangeModeAdapter(data: MutableList<SecurityMode>) :
    BaseQuickAdapter<SecurityMode, BaseViewHolder>(LayoutResources.item_change_mode, data) {
    public override fun convert(helper: BaseViewHolder, item: SecurityMode?) {

        helper
            .setText(ViewIds.modeNameTv, item?.name)
            .setText(ViewIds.modeDesTv, item?.description)
            .setGone(ViewIds.moreIv, item?.isSelected == true)
        helper.addOnClickListener(ViewIds.itemView, ViewIds.moreIv)
    }
}
