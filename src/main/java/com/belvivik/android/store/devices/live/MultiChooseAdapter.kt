/*
 * Binds each device choice to a row showing its name and cover image, and mirrors the row's
 * checked flag onto the checkbox view.
 */
package com.belvivik.android.store.devices.live

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.loadCoverImage

class MultiChooseAdapter : BaseQuickAdapter<MultiChooseItem, BaseViewHolder>(LayoutResources.item_multi_choose) {

    override fun convert(helper: BaseViewHolder, item: MultiChooseItem) {
        helper.setText(ViewIds.title, item.value.name)
            .loadCoverImage(ViewIds.cover_iv, mContext, item.value.coverImage)
            .addOnClickListener(ViewIds.multi_choose)
        // This is set on every bind, so a changed isChecked shows only after that row is rebound.
        helper.getView<View>(ViewIds.checkbox).isSelected = item.isChecked
    }
}
