/*
 * Binds each help center entry to an item_help_center row, setting the row's icon from imgRes and
 * its label from name.
 */
package com.belvivik.android.store.account.help

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.HelpCenterBean

class HelpCenterAdapter: BaseQuickAdapter<HelpCenterBean, BaseViewHolder>(LayoutResources.item_help_center) {
    public override fun convert(helper: BaseViewHolder, item: HelpCenterBean) {
        helper.setImageResource(ViewIds.iv, item.imgRes)
            .setText(ViewIds.nameTv, item.name)

    }
}
