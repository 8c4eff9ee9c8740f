/*
 * Binds image/video picker slots: a slot without a thumbnail shows an add icon and hides its
 * delete button, while one with a thumbnail loads it and shows delete.
 */
package com.belvivik.android.store.account.help

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.AdapterUtils

class ImgVideoSelectAdapter : BaseQuickAdapter<ImgVideoSelectBean, BaseViewHolder>(LayoutResources.item_img_video) {
    override fun convert(helper: BaseViewHolder, item: ImgVideoSelectBean) {
        if (item.thumbnail == null) {
            // Empty slot: show the "add" placeholder without a delete button
            helper.setImageResource(ViewIds.imgIv, DrawableIds.ic_add_img)
            helper.setVisible(ViewIds.delIv, false)
        } else {
            AdapterUtils.loadImage(helper, ViewIds.imgIv, mContext, item.thumbnail!!)
            helper.setVisible(ViewIds.delIv, true)
        }
        // Both views report to the same child-click listener, so the handler must tell them apart
        // by view id.
        helper.addOnClickListener(ViewIds.imgIv, ViewIds.delIv)
    }
}
