/*
 * Binds ListItem<TimeZone> rows into recycler_item_time_zone. The zone id is the title, a short
 * localized name is the subtitle, and the arrow follows isChecked.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.ListItem
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeZoneAdapter() : BaseQuickAdapter<ListItem<TimeZone>, BaseViewHolder>(R.layout.recycler_item_time_zone) {

    override fun convert(holder: BaseViewHolder, item: ListItem<TimeZone>) {
        this.bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: ListItem<TimeZone>) {
        val timeZone = item.data as TimeZone
        // Daylight time is checked against the current moment at bind time, so the short
        // Locale.PRC name can differ after a daylight-saving switch.
        val displayName = timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT, Locale.PRC)
        holder.setText(R.id.title_tv, timeZone.id)
                .setText(R.id.subtitle_tv, displayName)
                .setGone(R.id.arrow_iv, item.isChecked)
    }
}
