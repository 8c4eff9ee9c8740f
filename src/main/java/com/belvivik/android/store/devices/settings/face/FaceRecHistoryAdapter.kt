/*
 * Binds FaceImageInfo history rows, showing the time text and the image. It registers the report,
 * delete and avatar views as child click targets, so the owning screen handles them through the
 * adapter's child click listener.
 */
package com.belvivik.android.store.devices.settings.face

import android.widget.ImageView
import com.belvivik.android.store.util.MediaSaver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.FaceImageInfo

class FaceRecHistoryAdapter : BaseQuickAdapter<FaceImageInfo, BaseViewHolder>(LayoutResources.recycler_item_face_history) {
    override fun convert(helper: BaseViewHolder, item: FaceImageInfo) {
        // Registration happens on every bind because recycled holders are bound again. The
        // listener gets the clicked view, which tells the three targets apart.
        helper.addOnClickListener(ViewIds.reportBtn)
            .addOnClickListener(ViewIds.deleted)
            .addOnClickListener(ViewIds.avatarIV)
        helper.setText(ViewIds.dateTime, item.timeString())
        val imageView: ImageView = helper.getView(ViewIds.avatarIV)
        MediaSaver.loadImage(imageView, item.imageUrl, DrawableIds.ic_placeholder_avatar)
    }
}
