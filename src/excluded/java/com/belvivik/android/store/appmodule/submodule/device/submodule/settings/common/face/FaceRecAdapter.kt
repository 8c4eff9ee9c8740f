package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.FaceRecInfo
import image.ImageLoader
import res.R

/**
 * The adapter for Face Recognition main list
 */
class FaceRecAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(R.layout.recycler_item_face_rec) {

    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        // Set name
        val name = if(item.name.isNullOrBlank()) "Person" else item.name
        helper.setText(R.id.titleName, name)

        // Set date
        helper.setText(R.id.date, item.timeString())

        // Load avatar, or only the placeholder when there is no image
        val image = helper.getView<ImageView>(R.id.avatarIV)
        val imageUrl = item.imageUrl
        // Only a null URL skips the loader; an empty string still goes through load with the
        // placeholder.
        if (imageUrl != null) {
            ImageLoader.load(image, imageUrl, R.drawable.ic_placeholder_avatar)
        } else {
            ImageLoader.loadDrawable(image, R.drawable.ic_placeholder_avatar)
        }
    }

}
