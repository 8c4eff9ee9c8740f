/*
 * Binds each face entry to a row with its name, its time text, an avatar and a delete marker. A
 * null or blank name shows "Person". A null image URL loads the placeholder resource instead.
 * editMode is set from outside and decides whether the marker is shown and whether it mirrors
 * isSelectForDel. Payload updates refresh only that selection.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.FaceRecInfo
import image.ImageLoader
import res.R

class FaceRecViewAllAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(R.layout.recycler_item_face_veiw_all) {

    var editMode = false

    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        // Clicks on these four child views go to the adapter's item-child click listener rather
        // than the row click.
        helper.addOnClickListener(R.id.editProfileBtn)
                .addOnClickListener(R.id.historyBtn)
                .addOnClickListener(R.id.avatarLayout)
                .addOnClickListener(R.id.actionDel)
        val name = if (item.name.isNullOrBlank()) "Person" else item.name
        helper.setText(R.id.name, name)
        helper.setText(R.id.time, item.timeString())

        val view = helper.getView<ImageView>(R.id.avatarIV)
        val imageUrl = item.imageUrl
        if(imageUrl != null)ImageLoader.load(view, imageUrl, R.drawable.ic_placeholder_avatar)
        else ImageLoader.loadRes(view, R.drawable.ic_placeholder_avatar)

        if(editMode)
            helper.getView<ImageView>(R.id.actionDel).isSelected = item.isSelectForDel
        // This runs in both modes, so turning editMode off hides the marker on the next full bind.
        helper.setGone(R.id.actionDel, editMode)
    }


    override fun convertPayloads(helper: BaseViewHolder, info: FaceRecInfo?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, info, payloads)
        if(info == null) return
        // With editMode off, a payload update leaves the row unchanged.
        if(editMode)
            helper.getView<ImageView>(R.id.actionDel).isSelected = info.isSelectForDel
    }
}
