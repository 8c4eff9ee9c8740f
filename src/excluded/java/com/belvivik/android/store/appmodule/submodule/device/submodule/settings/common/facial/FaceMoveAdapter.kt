/*
 * Binds FaceProfile rows for a RecyclerView. Each row loads the profile's face image with Glide
 * from a URL that FaceImageUrls builds from the profile id, device id, device type and connection
 * params. It also shows the profile name and sets the arrow visibility from isSelected. A rebind
 * with payloads only updates the arrow, so a change in selection does not reload the image.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.p2p.ConnectParams
import resources.R
import p2p.FaceImageUrls
import image.FaceImageListener

class FaceMoveAdapter(
    data: MutableList<FaceProfile>,
    @JvmField var fragment: Fragment,
    @JvmField var deviceId: String,
    @JvmField var deviceType: DeviceType,
    @JvmField var connectParams: ConnectParams
): BaseQuickAdapter<FaceProfile, BaseViewHolder>(R.layout.item_face_move, data) {
    override fun convert(helper: BaseViewHolder, item: FaceProfile) {
        // Tying the load to the fragment makes Glide follow the fragment's lifecycle.
        Glide.with(fragment)
            .load(FaceImageUrls.url(item.id, deviceId, deviceType, connectParams))
            .listener(FaceImageListener())
            .into(helper.getView<ImageView>(R.id.coverIv))

        helper.setText(R.id.profilesNameTv, item.name)
            .setGone(R.id.arrow_iv, item.isSelected)

    }

    override fun convertPayloads(helper: BaseViewHolder, item: FaceProfile, payloads: MutableList<Any>) {
        // Partial rebind: only the arrow follows isSelected, and the image and name stay as they
        // are.
        helper.setGone(R.id.arrow_iv, item.isSelected)
    }
}
