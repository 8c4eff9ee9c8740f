/*
 * Binds each Condition to a row showing its start and end times as zero-padded HH:mm, its weekdays
 * as a comma-separated list of names, and an on/off label taken from allow. Day names are read
 * from a string array on first use and then cached in dayNames.
 */
package com.belvivik.android.store.security.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.Condition

class ShowModeTimeAdapter(data: List<Condition>) :
    BaseQuickAdapter<Condition, BaseViewHolder>(R.layout.item_mode_action_show, data) {
    var dayNames: Array<String>? = null
    override fun convert(helper: BaseViewHolder, item: Condition?) {
        item ?: return
        // All four time fields must be non-null. Single digits get a leading zero, so startHour 7
        // and startMinute 5 show as " 07:05", including the leading space.
        val startHourStr = if (item.startHour!! < 10) "0${item.startHour}" else "${item.startHour}"
        val startMinuteStr =
            if (item.startMinute!! < 10) "0${item.startMinute}" else "${item.startMinute}"
        val endHourStr = if (item.endHour!! < 10) "0${item.endHour}" else "${item.endHour}"
        val endMinuteStr = if (item.endMinute!! < 10) "0${item.endMinute}" else "${item.endMinute}"

        helper.setText(R.id.startTimeTv, " $startHourStr:$startMinuteStr")
            .setText(R.id.endTimeTv, " $endHourStr:$endMinuteStr")
            .setText(R.id.weekTv, formatWeekDays(item.weekDay))
            .setText(R.id.switchTv, if (item.allow == true) R.string.on_d else R.string.off_d)
    }

    /**
     * Each weekDays entry is an index into dayNames. The result follows array order rather than
     * input order, and duplicates appear once, so [2, 0, 2] with names A, B, C gives "A, C". A
     * null or empty list gives an empty string.
     */
    fun formatWeekDays(weekDays: List<Int>?): String {
        var start = ""
        weekDays ?: return ""
        if (dayNames == null) dayNames = mContext.resources.getStringArray(R.array.edit_mode_days_sx)
        val daysList = dayNames!!
            .map { ActiveDaysBean(it, false) }
            .toTypedArray()
        weekDays.forEach { index ->
            daysList[index].isSelect = true
        }
        // Every selected name except the last gets a trailing ", ". The last one is found by
        // filtering the selected days again on each step.
        daysList.filter { it.isSelect }.forEachIndexed { selectedIndex, bean ->
            start = if (selectedIndex != daysList.filter { it.isSelect }.size - 1) "$start${bean.name}, "
            else "$start${bean.name}"
        }
        return start
    }
}
