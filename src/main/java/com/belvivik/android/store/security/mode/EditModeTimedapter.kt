/*
 * Binds each Condition to a row showing its start and end time, its active days and its on/off
 * state. It also registers row and delete clicks for the owning screen to handle. buildDaysText
 * turns day indexes into a comma-separated list of names, taken from a string array that is loaded
 * once and cached in dayNames.
 */
package com.belvivik.android.store.security.mode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.ArrayResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.Condition

class EditModeTimedapter(data: MutableList<Condition>) :
    BaseQuickAdapter<Condition, BaseViewHolder>(LayoutResources.item_mode_action, data) {

    var dayNames: Array<String>? = null

    override fun convert(helper: BaseViewHolder, item: Condition?) {

        if (item == null) {
            return
        }

        // The time fields are forced non-null and each part is zero-padded to two digits, so hour
        // 7 and minute 5 become " 07:05", leading space kept.
        val startHour = item.startHour!!
        val fristSHour = if (startHour < 10) "0$startHour" else "$startHour"
        val startMinute = item.startMinute!!
        val fristSMinute = if (startMinute < 10) "0$startMinute" else "$startMinute"
        val endHour = item.endHour!!
        val fristEHour = if (endHour < 10) "0$endHour" else "$endHour"
        val endMinute = item.endMinute!!
        val fristEMinute = if (endMinute < 10) "0$endMinute" else "$endMinute"

        // A null allow shows as off. Item and delete clicks are only registered here; the
        // adapter's child click listener handles them.
        helper.setText(ViewIds.startTimeTv, " $fristSHour:$fristSMinute")
            .setText(ViewIds.endTimeTv, " $fristEHour:$fristEMinute")
            .setText(ViewIds.weekTv, buildDaysText(item.weekDay))
            .setText(ViewIds.switchTv,
                if (item.allow == true) StringResources.on_d else StringResources.off_d)
            .addOnClickListener(ViewIds.itemLayout, ViewIds.delTv) //编辑、删除


    }

    fun buildDaysText(weekDay: List<Int>?): String {
        if (weekDay == null) {
            return ""
        }
        if (dayNames == null) {
            dayNames = mContext.resources.getStringArray(ArrayResIds.edit_mode_days_sx)
        }
        // Days are marked on a list built from the names array, so the output follows array order
        // and a duplicate value appears once: [2, 0] gives "name0, name2". Each value must be a
        // valid index into the array.
        val pickOptions = dayNames!!.map {
            ActiveDaysBean(it, false)
        }
        weekDay.forEach { dayValue ->
            pickOptions.get(dayValue)
                .isSelect = true
        }

        return pickOptions.filter {
            it.isSelect
        }
            .let { selectResult ->
                var resultStr = ""
                // The separator goes only between names, so a single day yields just its name and
                // no days yields an empty string.
                selectResult.forEachIndexed { index, bean ->
                    resultStr += if (index != selectResult.size - 1) "${bean.name}, " else "${bean.name}"
                }
                resultStr
            }
    }
}
