/*
 * Binds SecurityMode items into item_security_mode rows with BaseQuickAdapter, writing name and
 * description into each row. convertPayloads repeats the full bind, so partial updates refresh
 * everything. The delete button shows only for kind 3 while editMode is on, and the arrow hides in
 * edit mode. Changing editMode affects only rows bound after the change.
 */
package com.belvivik.android.store.security.mode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.SecurityMode

class SecurityModeAdapter(data: List<SecurityMode?>) : BaseQuickAdapter<SecurityMode?, BaseViewHolder>(LayoutResources.item_security_mode, data) {

    var editMode = false

    override fun convert(helper: BaseViewHolder, item: SecurityMode?) {
        helper.setText(ViewIds.modeNameTv, item?.name)
            .setText(ViewIds.modeDesTv, item?.description)
            .setGone(ViewIds.deleteBtn, item?.kind == 3 && editMode)
            .setGone(ViewIds.arrow_iv, !editMode)
            .addOnClickListener(ViewIds.deviceLayout, ViewIds.deleteBtn)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: SecurityMode?, payloads: MutableList<Any?>) {
        helper.setText(ViewIds.modeNameTv, item?.name)
            .setText(ViewIds.modeDesTv, item?.description)
            .setGone(ViewIds.deleteBtn, item?.kind == 3 && editMode)
            .setGone(ViewIds.arrow_iv, !editMode)
            .addOnClickListener(ViewIds.deviceLayout, ViewIds.deleteBtn)
    }
}
