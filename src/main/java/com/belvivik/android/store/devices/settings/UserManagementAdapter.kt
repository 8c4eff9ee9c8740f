/*
 * Binds each shared user to a row: name, email, a status label shown only when status is
 * "pending", and a remove button whose clicks go to the item-child click listener.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.SharedUser

class UserManagementAdapter : BaseQuickAdapter<SharedUser, BaseViewHolder>(LayoutResources.recycler_item_shared_user) {
    override fun convert(helper: BaseViewHolder, item: SharedUser?) {
        helper.setText(ViewIds.username_tv, item?.username)
            .setText(ViewIds.email_tv, item?.email)
            .setVisible(ViewIds.status_tv, item?.status == "pending")
            .addOnClickListener(ViewIds.remove_btn)
            .setGone(ViewIds.divider_v, helper.layoutPosition != data.size - 1)
    }
}
