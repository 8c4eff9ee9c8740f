/*
 * Binds each face image entry to a history row, showing its time string and loading its image with
 * an avatar placeholder.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.FaceImageInfo
import image.ImageLoader
import res.R

/**
 * The adapter for Face Recognition sub list
 */
class FaceRecHistoryAdapter : BaseQuickAdapter<FaceImageInfo, BaseViewHolder>(R.layout.recycler_item_face_history) {

    override fun convert(helper: BaseViewHolder, item: FaceImageInfo) {

        // Clicks on the report button, delete control and image go to the adapter's item-child
        // click listener, so the host screen decides what each does.
        helper.addOnClickListener(R.id.reportBtn)
                .addOnClickListener(R.id.deleted)
                .addOnClickListener(R.id.avatarIV)

        // Set date
        helper.setText(R.id.dateTime, item.timeString())

        // Load image
        ImageLoader.load(helper.getView<ImageView>(R.id.avatarIV), item.imageUrl, R.drawable.ic_placeholder_avatar)

    }

}
