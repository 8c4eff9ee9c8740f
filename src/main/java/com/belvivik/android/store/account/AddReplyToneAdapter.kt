/*
 * Binds each ToneData row of the tone picker's grid. The tone's type picks a pair of icons, and
 * its isCheck flag picks one icon of that pair, the row background and the name colour. The
 * adapter holds no selection of its own, so whoever changes isCheck must notify it to rebind.
 */
package com.belvivik.android.store.account

import android.graphics.Color
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class AddReplyToneAdapter : BaseQuickAdapter<ToneData, BaseViewHolder>(LayoutResources.item_live_tone) {

    override fun convert(helper: BaseViewHolder, tone: ToneData?) {
        tone ?: return
        // Types 0 to 3 each get their own pair. Any other type, such as -1 or 7, falls back to the
        // pair used for type 0.
        val (resId, pressResId) = when (tone.type) {
            0 -> DrawableIds.svg_ic_calling_tone_origin_n to DrawableIds.svg_ic_calling_tone_origin_s
            1 -> DrawableIds.svg_ic_calling_tone_male_n to DrawableIds.svg_ic_calling_tone_male_s
            2 -> DrawableIds.svg_ic_calling_tone_female_n to DrawableIds.svg_ic_calling_tone_female_s
            3 -> DrawableIds.svg_ic_calling_tone_neutral_n to DrawableIds.svg_ic_calling_tone_neutral_s
            else -> DrawableIds.svg_ic_calling_tone_origin_n to DrawableIds.svg_ic_calling_tone_origin_s
        }

        // A checked row shows the first drawable of the pair on the primary background with
        // primary-coloured text. An unchecked row shows the second drawable on the light
        // background with dark text.
        helper.setText(ViewIds.name_tv, tone.name)
            .setImageResource(ViewIds.icon_iv, if (tone.isCheck) resId else pressResId)
            .setBackgroundRes(ViewIds.container_view,
                if (tone.isCheck) DrawableIds.shape_round_corner_primary_tone else DrawableIds.shape_round_corner_f6f7f9
            )
            .setTextColor(
                ViewIds.name_tv,
                if (tone.isCheck) ColorUtils.getColor(ColorResIds.colorPrimary) else Color.parseColor("#1A1A1A")
            )
    }
}
