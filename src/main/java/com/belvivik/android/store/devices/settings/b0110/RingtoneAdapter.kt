/*
 * Binds each RingtoneItem to a row of item_ringtone_y0210, showing the ringtone's display name and
 * toggling the arrow and separator views by checked state and row position.
 */
package com.belvivik.android.store.devices.settings.b0110

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R

class RingtoneAdapter : BaseQuickAdapter<RingtoneItem, BaseViewHolder>(R.layout.item_ringtone_y0210) {

    public override fun convert(helper: BaseViewHolder, item: RingtoneItem) {
        helper.setText(R.id.title_tv, item.ringtone.getDisplayName())
            .setGone(R.id.arrow_iv, item.isChecked)
            .setGone(R.id.time_tv, false)

        // The separator is hidden on the last row
        val isLast: Boolean = getItem(helper.layoutPosition + 1) == null
        val visible: Boolean = !isLast
        helper.setGone(R.id.separator, visible)
    }
}
