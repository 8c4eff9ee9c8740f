/*
 * Binds each SecurityModeBean into one grid cell, showing its name and description. Its isSelect
 * flag chooses between a highlighted and a plain style. Clicks on the cell and its "more" icon go
 * to the activity's child-click listener.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.SecurityModeBean
import res.DrawableRes
import res.IdRes
import res.LayoutRes

class ChangeModeAdapter(data: MutableList<SecurityModeBean>) :
    BaseQuickAdapter<SecurityModeBean, BaseViewHolder>(LayoutRes.item_change_mode, data) {
    override fun convert(helper: BaseViewHolder, bean: SecurityModeBean?) {
        helper.setText(IdRes.modeNameTv, bean?.name)
            .setText(IdRes.modeDesTv, bean?.description)

        // A null bean falls to the plain style with empty texts.
        if (bean?.isSelect == true) {
            helper.itemView.setBackgroundResource(DrawableRes.shape_round_corner_47bfc4_4)
            helper.setTextColor(IdRes.modeNameTv, Color.parseColor("#FFFFFF"))
                .setTextColor(IdRes.modeDesTv, Color.parseColor("#FFFFFF"))
            helper.getView<ImageView>(IdRes.iconIv).setColorFilter(Color.parseColor("#FFFFFF"))
            helper.getView<ImageView>(IdRes.moreIv).setColorFilter(Color.parseColor("#FFFFFF"))
        } else {
            helper.itemView.setBackgroundResource(DrawableRes.shape_round_corner_ffffff_4)
            helper.setTextColor(IdRes.modeNameTv, Color.parseColor("#333333"))
                .setTextColor(IdRes.modeDesTv, Color.parseColor("#B8B8B8"))
            helper.getView<ImageView>(IdRes.iconIv).clearColorFilter()
            helper.getView<ImageView>(IdRes.moreIv).clearColorFilter()
        }

        // Registers both ids as child views, so the activity's setOnItemChildClickListener
        // receives these taps and dispatches on view.id.
        helper.addOnClickListener(IdRes.itemView, IdRes.moreIv)
    }
}
