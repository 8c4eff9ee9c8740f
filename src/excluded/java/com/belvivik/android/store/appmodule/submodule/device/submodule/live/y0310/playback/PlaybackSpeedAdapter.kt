/*
 * Shows playback speed labels as rows, one label per row. The row whose layout position equals
 * selectedPosition gets the primary font colour and a visible check icon; every other row gets the
 * normal colour and a hidden icon.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R

class PlaybackSpeedAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_item_playback_play_speed) {
    /**
     * Starts at -1, which matches no bound row. Each assignment rebinds every row, so both the old
     * and the new choice repaint.
     */
    var selectedPosition : Int = -1
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.play_speed_title_tv, item)
        if (selectedPosition == helper.layoutPosition) {
            helper.setTextColor(R.id.play_speed_title_tv, helper.itemView.resources.getColor(R.color.colorFontPrimary))
            helper.setVisible(R.id.speed_checked_iv, true)
        }else{
            helper.setTextColor(R.id.play_speed_title_tv, helper.itemView.resources.getColor(R.color.colorFontNormal))
            helper.setVisible(R.id.speed_checked_iv, false)
        }
    }
}
