/*
 * Binds each FaceRecInfo to a face recognition list row, showing its name, its time text and an
 * avatar image.
 */
package com.belvivik.android.store.devices.settings.face

import android.widget.ImageView
import com.belvivik.android.store.util.MediaSaver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.FaceRecInfo

class FaceRecAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(LayoutResources.recycler_item_face_rec) {
    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        // A null or blank name shows the fallback text "Person".
        val name = if (item.name.isNullOrBlank()) "Person" else item.name
        helper.setText(ViewIds.titleName, name)
        helper.setText(ViewIds.date, item.timeString())
        val imageView: ImageView = helper.getView(ViewIds.avatarIV)
        // A non-null URL loads the image, using the placeholder avatar as the fallback. A null URL
        // reaches the run block, which shows only the placeholder.
        item.imageUrl?.let {
            MediaSaver.loadImage(imageView, it, DrawableIds.ic_placeholder_avatar)
        } ?: run {
            MediaSaver.loadPlaceholder(imageView, DrawableIds.ic_placeholder_avatar)
        }
    }
}
