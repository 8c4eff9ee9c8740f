/*
 * Renders each tone as a rounded tile whose background, icon and label colour switch between two
 * looks according to the item's checked flag.
 */
package com.belvivik.android.store.devices.live

import android.graphics.Color
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class ToneAdapter : BaseQuickAdapter<ToneItem, BaseViewHolder>(LayoutResources.item_live_tone) {

    override fun convert(helper: BaseViewHolder, item: ToneItem) {
        with(helper) {
            setBackgroundRes(
                ViewIds.container_view,
                if (item.isChecked) DrawableIds.shape_round_corner_primary_tone else DrawableIds.shape_round_corner_f6f7f9
            )
            // A checked tone shows its selectedIcon, otherwise its icon; both are image resources
            // taken from the tone itself.
            setImageResource(
                ViewIds.icon_iv,
                if (item.isChecked) item.value.selectedIcon else item.value.icon
            )
            setText(ViewIds.name_tv, item.value.name)
            // Checked text uses the primary colour resource; unchecked text uses a fixed colour
            // parsed from a hex string.
            setTextColor(
                ViewIds.name_tv,
                if (item.isChecked) ColorUtils.getColor(ColorResIds.colorPrimary) else Color.parseColor("#1A1A1A")
            )
        }
    }
}
