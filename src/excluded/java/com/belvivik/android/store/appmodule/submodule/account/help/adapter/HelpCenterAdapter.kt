/*
 * Binds each help-center entry to an item_help_center row: its image resource goes to iv and its
 * name to nameTv.
 */
package com.belvivik.android.store.appmodule.submodule.account.help.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.HelpCenterBean
import res.IdRes
import res.LayoutRes

@Suppress("unused")
class HelpCenterAdapter : BaseQuickAdapter<HelpCenterBean, BaseViewHolder>(LayoutRes.item_help_center) {
    override fun convert(helper: BaseViewHolder, item: HelpCenterBean) {
        // setImageResource returns the helper, so setText chains onto the same row.
        helper.setImageResource(IdRes.iv, item.imgRes)
            .setText(IdRes.nameTv, item.name)
    }
}
