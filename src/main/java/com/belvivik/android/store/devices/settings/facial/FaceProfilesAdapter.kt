/*
 * Binds face profile rows, loading each cover with Glide from a P2P URL built from the profile id
 * and the device's serial, type and connect params. editMode and each item's isSelected are read
 * only at bind time, so a change to either shows only after the rows are notified and rebound.
 */
package com.belvivik.android.store.devices.settings.facial

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.p2p.P2PConnectParams
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class FaceProfilesAdapter(data: MutableList<FaceProfile>, private val fragment: Fragment,
    private val deviceId: String, private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams) : BaseQuickAdapter<
    FaceProfile,
    BaseViewHolder>(
    LayoutResources.item_face_profiles, data) {

  var editMode: Boolean = false


  @SuppressLint("CheckResult")
  override fun convert(helper: BaseViewHolder, item: FaceProfile) {
    Glide.with(fragment)
        .load(P2PUrlBuilder.buildFaceProfileUrl(item.id, deviceId, deviceType, connectParams))
        .placeholder(DrawableIds.ic_placeholder_default)
        .transform(CenterCrop())
        .into(helper.getView<ImageView>(ViewIds.coverIv))
    // editMode toggles the checkbox and the arrow in opposite directions, so a row shows one or
    // the other and never both.
    helper.setText(ViewIds.profilesNameTv, item.name)
        .setGone(
            ViewIds.checkbox,
            editMode
        )
        .setGone(
            ViewIds.arrow_iv,
            !editMode
        )
    helper.getView<View>(ViewIds.checkbox).isSelected = item.isSelected
  }

  /**
   * Payload rebinds touch only the checkbox, the arrow and the selection state, leaving the cover
   * and the name as they were, so toggling a selection does not reload images.
   */
  override fun convertPayloads(helper: BaseViewHolder, item: FaceProfile,
      payloads: MutableList<Any>) {
    super.convertPayloads(helper, item, payloads)
    helper.setGone(
        ViewIds.checkbox,
        editMode
    )
        .setGone(
            ViewIds.arrow_iv,
            !editMode
        )

    helper.getView<View>(ViewIds.checkbox).isSelected = item.isSelected
  }
}
