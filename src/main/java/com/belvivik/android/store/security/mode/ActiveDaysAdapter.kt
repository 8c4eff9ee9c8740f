/*
 * Renders each ActiveDaysBean as a day label whose background drawable and text colour switch
 * together between a selected and an unselected style based on isSelect.
 */
package com.belvivik.android.store.security.mode

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.ActiveDaysBean

class ActiveDaysAdapter(data: List<ActiveDaysBean>) :
    BaseQuickAdapter<ActiveDaysBean, BaseViewHolder>(
        LayoutResources.item_active_days,
        data
    ) {

    /**
     * The bean is nullable. A null bean gets null text, and because isSelect == true fails, it
     * also gets the unselected style.
     */
    override fun convert(helper: BaseViewHolder, bean: ActiveDaysBean?) {
        helper.setText(ViewIds.dayNameTv, bean?.name)
            .setBackgroundRes(
                ViewIds.dayNameTv,
                if (bean?.isSelect == true) DrawableIds.shape_round_circle_2abbc1 else DrawableIds.shape_round_circle_f6f6f6
            )
            .setTextColor(
                ViewIds.dayNameTv,
                if (bean?.isSelect == true) ColorUtils.getColor(ColorResIds.white) else ColorUtils.getColor(ColorResIds.tip_color)
            )
    }
}
