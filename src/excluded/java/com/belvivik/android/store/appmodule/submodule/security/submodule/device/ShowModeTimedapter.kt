/*
 * Adapter that renders each ConditionBean as a row. The row shows zero-padded start and end times,
 * a comma-separated list of weekday names and an on or off label. formatWeekDays turns the bean's
 * weekday indices into names from a string array, which is loaded on first use and cached in
 * dayNames.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.ConditionBean
import com.belvivik.android.store.other.util.StringResolver

class ShowModeTimedapter(data: List<ConditionBean>) :
    BaseQuickAdapter<ConditionBean, BaseViewHolder>(R.layout.item_mode_action_show, data) {

    @JvmField
    var dayNames: Array<String>? = null

    override fun convert(helper: BaseViewHolder, bean: ConditionBean?) {
        if (bean == null) return
        // For example, startHour 7 gives "07" and 14 gives "14". Any null hour or minute throws.
        val startHourStr = if (bean.startHour!! < 10) "0" + bean.startHour.toString() else bean.startHour.toString()
        val startMinuteStr = if (bean.startMinute!! < 10) "0" + bean.startMinute.toString() else bean.startMinute.toString()
        val endHourStr = if (bean.endHour!! < 10) "0" + bean.endHour.toString() else bean.endHour.toString()
        val endMinuteStr = if (bean.endMinute!! < 10) "0" + bean.endMinute.toString() else bean.endMinute.toString()
        helper
            .setText(R.id.startTimeTv, " $startHourStr:$startMinuteStr")
            .setText(R.id.endTimeTv, " $endHourStr:$endMinuteStr")
            .setText(R.id.weekTv, formatWeekDays(bean.weekDay))
            .setText(R.id.switchTv, if (bean.allow == true) StringResolver.resolve(R.string.on_d) else StringResolver.resolve(R.string.off_d))
    }

    fun formatWeekDays(meetDays: List<Number>?): String {
        var daysStr = ""
        if (meetDays == null) {
            // A null list gives an empty string, and so does an empty list.
            return daysStr
        }
        if (dayNames == null) {
            // Loaded once and reused. Because dayNames is a public field, callers can preset it.
            dayNames = mContext.resources.getStringArray(R.array.edit_mode_days_sx)
        }
        // A fresh list is built on every call. Output order follows the array, not the input.
        // Duplicate indices appear once, and an index outside the array throws.
        val list = dayNames!!.map { item -> ActiveDaysBean(item, false) }
        meetDays.forEach { value ->
            val index = value
            list[index.toInt()].isSelect = true
        }
        val listSelected = list.filter { it.isSelect }
        for (i in listSelected.indices) {
            val item = listSelected[i]
            // For weekDay [2, 0] the result is name 0, a comma and a space, then name 2.
            daysStr += if (i == listSelected.size - 1) item.name else item.name + ", "

        }
        return daysStr
    }
}
