/*
 * Shows notification sounds as rows with the sound's name and an arrow on the checked one. Corner
 * images and a separator are chosen by whether neighbouring rows exist.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.ListItem

class RingtoneAdapter : BaseQuickAdapter<ListItem<*>, BaseViewHolder>(LayoutResources.item_ringtone_y0210) {
    override fun convert(helper: BaseViewHolder, item: ListItem<*>) {
        // Every item's data must be a NotificationSound, or this cast throws.
        val ringtone = item.data as NotificationSound
        helper.setText(ViewIds.title_tv, ringtone.name)
            .setGone(ViewIds.arrow_iv, item.isChecked)
            .setGone(ViewIds.time_tv, false)
            .setImageResource(
                ViewIds.top_corner,
                if (getItem(helper.layoutPosition - 1) != null) ColorResIds.white else DrawableIds.background_bottom
            )
            .setImageResource(
                ViewIds.bottom_corner,
                if (getItem(helper.layoutPosition + 1) != null) ColorResIds.white else DrawableIds.background_top
            )
            .setGone(ViewIds.separator, getItem(helper.layoutPosition + 1) != null)
    }
}
