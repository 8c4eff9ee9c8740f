/*
 * Binds each shared user to a row with name and email text, shows a status label only for pending
 * users, and routes remove-button clicks to the item-child click listener.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.SharedUser
import res.R

class UserManagementAdapter :
    BaseQuickAdapter<SharedUser, BaseViewHolder>(R.layout.recycler_item_shared_user) {
    override fun convert(helper: BaseViewHolder, user: SharedUser?) {
        helper
            .setText(R.id.username_tv, user?.username)
            .setText(R.id.email_tv, user?.email)
            .setVisible(R.id.status_tv, user?.status == "pending")
            .addOnClickListener(R.id.remove_btn)
            .setGone(R.id.divider_v, helper.layoutPosition != data.size - 1)
    }
}
