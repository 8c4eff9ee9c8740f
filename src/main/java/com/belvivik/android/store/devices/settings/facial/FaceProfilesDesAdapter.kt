/*
 * Shows the face images of profile features, each loaded from a P2P URL built from the profile id
 * and feature id plus the device details. In edit mode, position 0 becomes an add cell of view
 * type 0 with its own layout, and every other position is type 1. Both bind paths skip type 0, so
 * the data item at position 0 is not drawn while editing.
 */
package com.belvivik.android.store.devices.settings.facial

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.FaceProfilesFeature
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.p2p.P2PConnectParams
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class FaceProfilesDesAdapter(data: MutableList<FaceProfilesFeature>, private val fragment: Fragment,
    private val deviceId: String, private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams) : BaseQuickAdapter<
    FaceProfilesFeature,
    BaseViewHolder>(
    LayoutResources.item_face_profiles_des, data) {

  var editMode: Boolean = false

  @SuppressLint("CheckResult")
  override fun convert(helper: BaseViewHolder, item: FaceProfilesFeature) {
    if (helper.itemViewType == 1) {
      val desView = helper.getView<ImageView>(ViewIds.coverIv)
      val srcUrl =              P2PUrlBuilder.buildFaceUrl(item.profileId, item.featureId, deviceId, deviceType, connectParams)

      Glide.with(fragment)
          .load(srcUrl)
          .placeholder(DrawableIds.ic_placeholder_default)
          .transform(CenterCrop())
          .into(desView)
      // The built URL is kept on the image view as its tag.
      desView.tag = srcUrl

      helper.setGone(
          ViewIds.checkbox,
          editMode
      )
      helper.getView<View>(ViewIds.checkbox).isSelected = item.isSelected

    }
  }

  override fun convertPayloads(helper: BaseViewHolder, item: FaceProfilesFeature,
      payloads: MutableList<Any>) {
    // Payload rebinds refresh only checkbox visibility and selection, so the image is not loaded
    // again.
    if (helper.itemViewType == 1) {

      helper.setGone(
          ViewIds.checkbox,
          editMode
      )
      helper.getView<View>(ViewIds.checkbox).isSelected = item.isSelected

    }
  }

  // View type 0 is the "add" cell shown first while editing
  override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    return if (viewType == 0) {
      createBaseViewHolder(
          LayoutInflater.from(parent.context)
              .inflate(
                  LayoutResources.item_face_profiles_add, parent, false
              )
      )
    } else {
      super.onCreateDefViewHolder(parent, viewType)
    }
  }

  /**
   * Example: with editMode true, position 0 gives 0 and position 1 gives 1; with editMode false
   * every position gives 1. Because the type depends on editMode, flipping it changes the cell at
   * position 0 only after that row is rebound.
   */
  override fun getItemViewType(position: Int): Int {
    return if (position == 0 && editMode) {
      0
    } else {
      1
    }
  }

  companion object

}
