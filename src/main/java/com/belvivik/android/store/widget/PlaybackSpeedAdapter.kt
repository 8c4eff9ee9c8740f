/*
 * Lists playback speeds as text rows and marks the row whose position equals selectedPosition with
 * the primary font colour and a visible check icon.
 */
package com.belvivik.android.store.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class PlaybackSpeedAdapter constructor() : BaseQuickAdapter<Any, BaseViewHolder>(LayoutResources.recycler_item_playback_play_speed) {
    /**
     * -1 matches no row, so nothing starts highlighted; assigning it does not redraw anything, and
     * rows change only when rebound.
     */
    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: Any?) {
        bindSpeedItem(helper, item as String?)
    }

    fun bindSpeedItem(helper: BaseViewHolder, speed: String?) {
        helper.setText(ViewIds.play_speed_title_tv, speed)
                .setTextColor(ViewIds.play_speed_title_tv, helper.itemView.resources.getColor(if (selectedPosition == helper.layoutPosition) ColorResIds.colorFontPrimary else ColorResIds.colorFontNormal))
                .setVisible(ViewIds.speed_checked_iv, selectedPosition == helper.layoutPosition)
    }
}
