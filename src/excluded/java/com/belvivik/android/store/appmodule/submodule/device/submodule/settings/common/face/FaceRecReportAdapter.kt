/*
 * Binds FaceRecInfo items into recycler_item_face_veiw_all rows: convert does the full bind, and
 * convertPayloads handles partial refreshes of the check state. A checked item gets the primary
 * icon color and shows checkedIV. The names "Add Profile" and "Delete face" show the add or delete
 * button layout, and the last two positions have their avatar and name hidden.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.FaceRecInfo
import imageloader.ImageLoader
import res.R
import util.ColorResolver

class FaceRecReportAdapter : BaseQuickAdapter<FaceRecInfo, BaseViewHolder>(R.layout.recycler_item_face_veiw_all) {

    override fun convert(helper: BaseViewHolder, item: FaceRecInfo) {
        val color = if (item.check) ColorResolver.getColor(R.color.colorPrimaryIcon) else ColorResolver.getColor(R.color.colorFontTitle)
        helper.getView<ConstraintLayout>(R.id.parentAll).setBackgroundResource(R.drawable.ripple_item_setting)
        helper.setText(R.id.name, item.name)
        helper.setTextColor(R.id.name,color)
        // With this BaseViewHolder, setGone(id, false) makes the view GONE and true makes it
        // VISIBLE, so every row hides its timestamp, history and edit buttons.
        helper.setGone(R.id.deleted, false)
        helper.setGone(R.id.time, false)
        helper.setGone(R.id.historyBtn,false)
        helper.setGone(R.id.editProfileBtn,false)
        helper.setGone(R.id.checkedIV,item.check)
        helper.setGone(R.id.addBtnLayout,item.name.isNullOrEmpty())
        helper.addOnClickListener(R.id.avatarLayout)

        val avatarIV = helper.getView<ImageView>(R.id.avatarIV)
        item.imageUrl?.let {
            ImageLoader.loadImage(avatarIV, it, R.drawable.ic_placeholder_avatar)
        }

        if (item.name =="Add Profile"){
            helper.setGone(R.id.addBtnLayout, true)
        }else if (item.name =="Delete face"){
            helper.setGone(R.id.deleteBtnLayout, true)
        }else{
            helper.setGone(R.id.addBtnLayout,false)
            helper.setGone(R.id.deleteBtnLayout,false)
        }

        // hide avatar, name and divider on the last two items
        if(helper.adapterPosition==data.size-1||helper.adapterPosition==data.size-2){
            helper.setVisible(R.id.avatarLayout,false)
            helper.setVisible(R.id.name,false)
            helper.setGone(R.id.bottomLine,false)
        }else{
            helper.setVisible(R.id.avatarLayout,true)
            helper.setVisible(R.id.name,true)
            helper.setGone(R.id.bottomLine,true)
        }

    }

    override fun convertPayloads(helper: BaseViewHolder, info: FaceRecInfo?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, info, payloads)

        // Runs for notifyItemChanged with a payload. A null item returns after the base call;
        // otherwise only the name color and checkedIV are refreshed, without a full rebind.
        info ?: return

        val color = if (info.check) ColorResolver.getColor(R.color.colorPrimaryIcon) else ColorResolver.getColor(R.color.colorFontTitle)
        helper.setTextColor(R.id.name,color)
        helper.setGone(R.id.checkedIV,info.check)
    }


}
