/*
 * Binds FaceProfilesFeature rows as one of two view types. While selectable, position 0 is
 * inflated from a separate add layout and left unbound. Every other position is type 1 and loads
 * its feature image through Glide from a URL built from the profile, the feature and the device. A
 * payload bind updates only the checkbox on type 1 rows, so toggling selection does not reload
 * images.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfilesFeature
import com.belvivik.p2p.ConnectParams
import image.CoverTransitionOptions
import media.FaceImageUrls
import res.R

class FaceProfilesDesAdapter(data: MutableList<FaceProfilesFeature>, val fragment: Fragment, val deviceId: String, val deviceType: DeviceType, val connectParams: ConnectParams) :
        BaseQuickAdapter<FaceProfilesFeature, BaseViewHolder>(R.layout.item_face_profiles_des, data) {

    var selectable: Boolean = false

    override fun convert(helper: BaseViewHolder, item: FaceProfilesFeature) {
        if (helper.itemViewType == 1) {
            val coverIv = helper.getView<ImageView>(R.id.coverIv)
            val cover = FaceImageUrls.getFeatureUrl(item.profileId, item.featureId, deviceId, deviceType, connectParams)
            Glide.with(fragment).load(cover)
                    .transition(CoverTransitionOptions())
                    .into(coverIv)
            // Stores the loaded URL on the ImageView, so later code can read it from the view.
            coverIv.tag = cover
            // The checkbox shows or hides together with selectable, and its selected state mirrors
            // the item.
            helper.setGone(R.id.checkbox, selectable).getView<View>(R.id.checkbox).isSelected = item.isSelected
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, item: FaceProfilesFeature, payloads: MutableList<Any>) {
        if (helper.itemViewType == 1) {
            // The add row has no checkbox, so payload updates skip it.
            helper.setGone(R.id.checkbox, selectable).getView<View>(R.id.checkbox).isSelected = item.isSelected
        }
    }

    /**
     * Only the add type gets its own layout; type 1 uses the layout passed to the base adapter.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TYPE_ADD) {
            createBaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_face_profiles_add, parent, false))
        } else {
            super.onCreateDefViewHolder(parent, viewType)
        }
    }

    // While selectable, the first position shows the "add" entry.
    override fun getItemViewType(position: Int): Int {
        // For example, with selectable false position 0 is type 1 like every other row; with
        // selectable true only position 0 becomes TYPE_ADD.
        return if (position == 0 && selectable) TYPE_ADD else 1

    }

    companion object {
        private const val TYPE_ADD = 0
    }
}
