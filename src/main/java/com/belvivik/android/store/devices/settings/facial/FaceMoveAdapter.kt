/*
 * Binds face profiles to list rows, each showing the profile's name and its picture fetched from
 * the device. The picture URL is built from the profile id together with the device id, type and
 * p2p connect parameters that the adapter holds.
 */
package com.belvivik.android.store.devices.settings.facial

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.p2p.P2PConnectParams

class FaceMoveAdapter(
    data: MutableList<FaceProfile>,
    var fragment: Fragment,
    var deviceId: String,
    var deviceType: DeviceType,
    var connectParams: P2PConnectParams,
) :
    BaseQuickAdapter<FaceProfile, BaseViewHolder>(LayoutResources.item_face_move, data) {
    override fun convert(helper: BaseViewHolder, item: FaceProfile) {
        // Glide ties the load to the fragment's lifecycle and center-crops the picture into the
        // cover view.
        Glide.with(fragment).load(
            P2PUrlBuilder.buildFaceProfileUrl(
                item.id,
                deviceId,
                deviceType,
                connectParams
            )
        )
            .transform(CenterCrop())
            .into(helper.getView<ImageView>(ViewIds.coverIv))

        helper.setText(ViewIds.profilesNameTv, item.name)
            .setGone(ViewIds.arrow_iv, item.isSelected)


    }

    /**
     * A payload rebind only updates the arrow's visibility from isSelected, so changing the
     * selection does not reload the picture.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: FaceProfile, payloads: List<Any>) {
        helper.setGone(ViewIds.arrow_iv, item.isSelected)
    }

}
