/*
 * Renders FaceRecInfo entries in which checked items get the primary icon color and a visible
 * check mark. The last two rows have their avatar and name hidden. convert does a full bind.
 * convertPayloads handles partial updates and redraws only the text color and the check mark, so
 * toggling item.check and notifying with a payload refreshes the selection without loading images
 * again.
 */
package com.belvivik.android.store.devices.settings.face

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.util.MediaSaver
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.FaceRecInfo

class FaceRecReportAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(LayoutResources.recycler_item_face_veiw_all) {

    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        val color = if (item.check) ColorUtils.getColor(ColorResIds.colorPrimaryIcon)
        else ColorUtils.getColor(ColorResIds.colorFontTitle)

        helper.getView<ConstraintLayout>(ViewIds.parentAll).setBackgroundResource(DrawableIds.ripple_item_setting)
        helper.setText(ViewIds.name, item.name)
        helper.setTextColor(ViewIds.name, color)
        // In this library setGone's flag means visible, so false hides the delete, time, history
        // and edit views of the shared layout.
        helper.setGone(ViewIds.deleted, false)
        helper.setGone(ViewIds.time, false)
        helper.setGone(ViewIds.historyBtn, false)
        helper.setGone(ViewIds.editProfileBtn, false)
        helper.setGone(ViewIds.checkedIV, item.check)
        // The name checks below set the final state. "Add Profile" shows the add layout. "Delete
        // face" shows the delete layout and keeps add hidden through this line, since the name is
        // not empty. Any other name, including an empty one, hides both.
        helper.setGone(ViewIds.addBtnLayout, item.name.isNullOrEmpty())
        helper.addOnClickListener(ViewIds.avatarLayout)
        val imageView: ImageView = helper.getView(ViewIds.avatarIV)
        item.imageUrl?.let { MediaSaver.loadImage(imageView, it, DrawableIds.ic_placeholder_avatar) }
        if (item.name == "Add Profile") {
            helper.setGone(ViewIds.addBtnLayout, true)
        } else if (item.name == "Delete face") {
            helper.setGone(ViewIds.deleteBtnLayout, true)
        } else {
            helper.setGone(ViewIds.addBtnLayout, false)
            helper.setGone(ViewIds.deleteBtnLayout, false)
        }

        // Example: with 5 items, positions 3 and 4 are the last two. Their avatar and name become
        // INVISIBLE, keeping their space, and the bottom line is removed. Every other row shows
        // the avatar, the name and the bottom line.
        if (helper.adapterPosition == data.size - 1 || helper.adapterPosition == data.size -2) {
            helper.setVisible(ViewIds.avatarLayout, false)
            helper.setVisible(ViewIds.name, false)
            helper.setGone(ViewIds.bottomLine, false)
        } else {
            helper.setVisible(ViewIds.avatarLayout, true)
            helper.setVisible(ViewIds.name, true)
            helper.setGone(ViewIds.bottomLine, true)
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, info: FaceRecInfo?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, info, payloads)
        // A null item leaves the row unchanged after the superclass handling.
        if (info == null) return
        val color = if (info.check) ColorUtils.getColor(ColorResIds.colorPrimaryIcon)
        else ColorUtils.getColor(ColorResIds.colorFontTitle)
        helper.setTextColor(ViewIds.name, color)
        helper.setGone(ViewIds.checkedIV, info.check)
    }
}
