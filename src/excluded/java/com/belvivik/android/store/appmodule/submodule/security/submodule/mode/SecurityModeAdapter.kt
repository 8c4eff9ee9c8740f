/*
 * Binds each SecurityModeBean to an item_security_mode row showing its name and description, and
 * passes row and delete-button clicks to the adapter's child-click listener.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.SecurityModeBean

import res.R

class SecurityModeAdapter(data: MutableList<SecurityModeBean>) : BaseQuickAdapter<SecurityModeBean, BaseViewHolder>(R.layout.item_security_mode, data) {
    override fun convert(helper: BaseViewHolder, item: SecurityModeBean?) {
        // setGone hides the delete button for kind 3 only.
        helper.setText(R.id.modeNameTv, item?.name)
                .setText(R.id.modeDesTv, item?.description)
                .setGone(R.id.deleteBtn, item?.kind == 3)
                .addOnClickListener(R.id.deviceLayout, R.id.deleteBtn)
    }
}
