/*
 * Renders picked images or videos as a list in which an item with a null path acts as the add
 * slot. Taps on the image and on the delete icon are reported as child clicks for the host to
 * handle.
 */
package com.belvivik.android.store.appmodule.submodule.account.help.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.other.util.ImageLoader
import media.ImageItem
import res.DrawableRes
import res.IdRes
import res.LayoutRes

@Suppress("unused")
class ImgVideoSelectAdapter : BaseQuickAdapter<ImageItem, BaseViewHolder>(LayoutRes.item_img_video) {
    override fun convert(helper: BaseViewHolder, item: ImageItem) {
        val path = item.path
        if (path == null) {
            // No media chosen yet: show the "add" placeholder without a delete button
            helper.setImageResource(IdRes.imgIv, DrawableRes.ic_add_img)
                .setVisible(IdRes.delIv, false)
        } else {
            // mContext is the adapter's own context, passed so ImageLoader can load the path into
            // imgIv.
            ImageLoader.load(helper, IdRes.imgIv, mContext, path)
            helper.setVisible(IdRes.delIv, true)
        }
        helper.addOnClickListener(IdRes.imgIv, IdRes.delIv)
    }
}
