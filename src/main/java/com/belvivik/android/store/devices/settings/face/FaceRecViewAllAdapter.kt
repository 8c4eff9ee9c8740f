/*
 * Binds FaceRecInfo rows for the full profile list and supports a delete-selection mode held in
 * selectMode. A full bind sets the name, time, avatar and click targets. In selection mode the
 * delete icon is shown and its selected state mirrors isSelectForDel, and payload binds refresh
 * only that state. setSelectMode changes only the flag, so the caller must notify the adapter
 * before visible rows bind again.
 */
package com.belvivik.android.store.devices.settings.face

import android.widget.ImageView
import com.belvivik.android.store.util.MediaSaver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.FaceRecInfo

class FaceRecViewAllAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(LayoutResources.recycler_item_face_veiw_all) {

    /**
     * This flag is read on every bind. It starts false, so the delete icon is hidden at first.
     */
    private var selectMode = false

    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        // These four child views report their clicks through the adapter's child click listener.
        helper.addOnClickListener(ViewIds.editProfileBtn)
            .addOnClickListener(ViewIds.historyBtn)
            .addOnClickListener(ViewIds.avatarLayout)
            .addOnClickListener(ViewIds.actionDel)
        val name = if (item.name.isNullOrBlank()) "Person" else item.name
        helper.setText(ViewIds.name, name)
        helper.setText(ViewIds.time, item.timeString())
        val imageView: ImageView = helper.getView(ViewIds.avatarIV)
        item.imageUrl?.let {
            MediaSaver.loadImage(imageView, it, DrawableIds.ic_placeholder_avatar)
        } ?: run {
            MediaSaver.loadPlaceholder(imageView, DrawableIds.ic_placeholder_avatar)
        }
        // Outside selection mode the icon's selected state is left alone, because the setGone call
        // below hides the icon.
        if (selectMode) {
            val delIcon: ImageView = helper.getView(ViewIds.actionDel)
            delIcon.isSelected = item.isSelectForDel
        }

        helper.setGone(ViewIds.actionDel, selectMode)
    }

    override fun convertPayloads(helper: BaseViewHolder, info: FaceRecInfo?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, info, payloads)
        if (info == null) return
        if (selectMode) {
            val delIcon: ImageView = helper.getView(ViewIds.actionDel)
            delIcon.isSelected = info.isSelectForDel
        }
    }

    fun setSelectMode(select: Boolean) {
        selectMode = select
    }
}
