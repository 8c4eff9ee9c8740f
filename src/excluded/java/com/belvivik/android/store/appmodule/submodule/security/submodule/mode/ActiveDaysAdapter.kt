/*
 * Binds each ActiveDaysBean to a row showing its name, with the selection icon's visibility tied
 * to isSelect; a null bean or null isSelect counts as not selected.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.ActiveDaysBean
import res.R

class ActiveDaysAdapter(data: List<ActiveDaysBean>) : BaseQuickAdapter<ActiveDaysBean, BaseViewHolder>(R.layout.item_active_days, data) {

    override fun convert(helper: BaseViewHolder, bean: ActiveDaysBean?) {
        helper.setText(R.id.dayNameTv, bean?.name)
                .setGone(R.id.selectIv, bean?.isSelect?:false)
    }
}
