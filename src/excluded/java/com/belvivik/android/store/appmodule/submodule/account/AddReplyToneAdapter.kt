/*
 * Binds each ToneItem row to a title and a pair of tone icons, switching the icon, title color and
 * avatar background according to the item's selection state.
 */
package com.belvivik.android.store.appmodule.submodule.account

import baseres.R as BaseR
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import helpers.ColorResolver
import res.R

class AddReplyToneAdapter : BaseQuickAdapter<ToneItem, BaseViewHolder>(R.layout.recycler_item_add_reply_tone) {
    override fun convert(helper: BaseViewHolder, item: ToneItem?) {
        if (item == null) {
            return
        }
        // Types 1 to 4 each map to their own icon pair; any other type falls back to the type 1
        // icons.
        val (icon_n, icon_s) = when (item.type) {
            1 -> Pair(R.drawable.svg_ic_calling_tone_origin_n, R.drawable.svg_ic_calling_tone_origin_s)
            2 -> Pair(R.drawable.svg_ic_calling_tone_male_n, R.drawable.svg_ic_calling_tone_male_s_reply)
            3 -> Pair(R.drawable.svg_ic_calling_tone_female_n, R.drawable.svg_ic_calling_tone_female_s_reply)
            4 -> Pair(R.drawable.svg_ic_calling_tone_neutral_n, R.drawable.svg_ic_calling_tone_neutral_s_reply)
            else -> Pair(R.drawable.svg_ic_calling_tone_origin_n, R.drawable.svg_ic_calling_tone_origin_s)
        }
        helper.setText(R.id.titleTone, item.title)
        // A selected row shows the first icon of the pair with a white title on a primary-colored
        // background. An unselected row shows the second icon with grey text on white.
        if (item.isSelected) {
            helper.setImageResource(R.id.avatarTone, icon_n)
            helper.setTextColor(R.id.titleTone, ColorResolver.getColor(BaseR.color.white))
            helper.setBackgroundColor(R.id.avatarBackground, ColorResolver.getColor(R.color.colorPrimary))
        } else {
            helper.setImageResource(R.id.avatarTone, icon_s)
            helper.setTextColor(R.id.titleTone, ColorResolver.getColor(BaseR.color.grey_5c))
            helper.setBackgroundColor(R.id.avatarBackground, ColorResolver.getColor(BaseR.color.white))
        }
    }
}
