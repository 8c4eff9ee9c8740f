/*
 * Shows playback speed labels as list rows and highlights at most one row, the one whose layout
 * position equals selectedPosition, with the primary colour and a check mark. Use
 * setSelectedPosition to change the highlight, because assigning the field directly does not
 * redraw any row.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import res.R

class PlaybackSpeedAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_item_playback_play_speed) {
    /**
     * -1 means no speed is selected, so no row is highlighted.
     */
    @JvmField
    var selectedPosition: Int = -1

    override fun convert(helper: BaseViewHolder, s: String?) {
        helper.setText(R.id.play_speed_title_tv, s)
        if (selectedPosition == helper.layoutPosition) {
            helper.setTextColor(R.id.play_speed_title_tv, helper.itemView.resources.getColor(R.color.colorFontPrimary))
            helper.setVisible(R.id.speed_checked_iv, true)
        } else {
            // Every row that is not selected is reset here, because a recycled holder still shows
            // its old highlight.
            helper.setTextColor(R.id.play_speed_title_tv, helper.itemView.resources.getColor(R.color.colorFontNormal))
            helper.setVisible(R.id.speed_checked_iv, false)
        }
    }

    /**
     * Rebinds every row so the previously selected row also loses its highlight.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }
}
