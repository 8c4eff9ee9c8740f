/*
 * Binds FaceProfile rows: a full bind loads the profile image through Glide from a URL built from
 * the profile and device, and sets the name. A payload bind refreshes only the checkbox, the arrow
 * and the selection state, without reloading the image.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.p2p.ConnectParams
import image.CoverTransitionOptions
import media.FaceImageUrls
import res.R

class FaceProfilesAdapter(data: MutableList<FaceProfile>, val fragment: Fragment, val deviceId: String, val deviceType: DeviceType, val connectParams: ConnectParams) :
        BaseQuickAdapter<FaceProfile, BaseViewHolder>(R.layout.item_face_profiles, data) {

    /**
     * Switches rows between a checkbox mode and an arrow mode; a change only shows after the rows
     * are rebound.
     */
    var selectable: Boolean = false

    override fun convert(helper: BaseViewHolder, item: FaceProfile) {
        Glide.with(fragment).load(FaceImageUrls.getProfileUrl(item.id, deviceId, deviceType, connectParams))
                .transition(CoverTransitionOptions())
                .into(helper.getView<ImageView>(R.id.coverIv))
        // The checkbox and the arrow get opposite values, so exactly one of them is visible.
        helper.setText(R.id.profilesNameTv, item.name).setGone(R.id.checkbox, selectable)
                .setGone(R.id.arrow_iv, !selectable)
        helper.getView<View>(R.id.checkbox).isSelected = item.isSelected
    }

    override fun convertPayloads(helper: BaseViewHolder, item: FaceProfile, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        // Repeats the visibility and selection logic of convert so a partial rebind matches a full
        // one.
        helper.setGone(R.id.checkbox, selectable).setGone(R.id.arrow_iv, !selectable)
        helper.getView<View>(R.id.checkbox).isSelected = item.isSelected

    }
}
