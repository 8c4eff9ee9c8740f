/*
 * Shows a list of time conditions, one row each, with zero-padded start and end times, the
 * selected weekdays and an on/off label. Taps on the whole row and on its delete view are passed
 * to the adapter's child-click handling.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.ConditionBean
import com.belvivik.android.store.other.util.ResourceUtils
import res.ArrayResources
import res.IdRes
import res.LayoutRes
import res.StringRes

class EditModeTimedapter(data: MutableList<ConditionBean>) :
    BaseQuickAdapter<ConditionBean, BaseViewHolder>(LayoutRes.item_mode_action, data) {

    /**
     * Names of the days, loaded from resources the first time they are needed and reused after
     * that.
     */
    @JvmField
    var dayNames: Array<String>? = null

    override fun convert(helper: BaseViewHolder, item: ConditionBean?) {
        item ?: return
        // Pads single digits to two places, so 7 shows as "07" while 23 stays "23". The !! means a
        // null hour or minute throws.
        val startH = if (item.startHour!! < 10) "0" + item.startHour else item.startHour.toString()
        val startM = if (item.startMinute!! < 10) "0" + item.startMinute else item.startMinute.toString()
        val endH = if (item.endHour!! < 10) "0" + item.endHour else item.endHour.toString()
        val endM = if (item.endMinute!! < 10) "0" + item.endMinute else item.endMinute.toString()
        helper.setText(IdRes.startTimeTv, " $startH:$startM")
            .setText(IdRes.endTimeTv, " $endH:$endM")
            .setText(IdRes.weekTv, formatWeekDays(item.weekDay))
            .setText(IdRes.switchTv, ResourceUtils.getString(if (item.allow == true) StringRes.on_d else StringRes.off_d ) )
            .addOnClickListener(IdRes.itemLayout, IdRes.delTv)

    }

    /**
     * Returns the names of the given day indexes, in the order of the day-name array and joined
     * with ", ". For example, [2, 0] gives the name at index 0, then the name at index 2. Listing
     * an index twice shows it only once, and a null list gives an empty string.
     */
    fun formatWeekDays(weekDays: List<Int>?): String {
        var str = ""
        if (null == weekDays) return str
        if (null == dayNames) dayNames = mContext.resources.getStringArray(ArrayResources.edit_mode_days_sx)
        val beanList: MutableList<ActiveDaysBean> =
            MutableList(dayNames!!.size) { index -> ActiveDaysBean(dayNames!![index], false) }
        weekDays.forEach {
            // Each value is used as an index into the day-name array.
            beanList[it].isSelect = true
        }
        val selectDays = beanList.filter { it.isSelect }
        selectDays.forEachIndexed { index, bean ->
            if (index != selectDays.size - 1) {
                str += bean.name + ", "
            } else {
                str += bean.name
            }
        }
        return str
    }
}
