/*
 * Edits one time period of a mode (the allow switch, start and end time, and week days) and hands
 * it back to the launching activity as an activity result. start() packs the period, the full
 * condition list, the type and the list position into the intent and launches with request code
 * 1000. getIntentData reads those extras, and initView relies on type and conditionBean already
 * being set. initView builds the day list, picks the title and fills the pickers through showData.
 * saveMode validates the input and returns code 111, while delete confirms and returns code 222.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.AllConditionBean
import com.belvivik.android.store.model.bean.ConditionBean
import databinding.EditTimeBinding
import dialog.DialogHelper

/**
 * 编辑时间段
 */
class EditTimeActivity : BaseActivity() {

    /**
     * Inflated in onCreate; every use goes through ?. so calls before inflation do nothing.
     */
    private var binding: EditTimeBinding? = null

    /**
     * Null in the intent means a new period is being added; setDefault then replaces it with an
     * all-day, every-day period.
     */
    private var conditionBean: ConditionBean? = null

    /**
     * Every period of the mode, used for the overlap check and to stop the last remaining period
     * from being deleted.
     */
    private var allConditionBean: AllConditionBean? = null

    /**
     * 0 selects the recording title, 1 the notification title, and any other value the lights rule
     * titles.
     */
    private var type: Int = 0

    private var daysAdapter: ActiveDaysAdapter? = null

    override fun getIntentData() {
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        allConditionBean = intent.getParcelableExtra(ALL_MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
        // Stays -1 for a new period; otherwise it is the index of the edited entry, which
        // isTimeOverlap skips so a period never collides with itself.
        position = intent.getIntExtra(POSITION, -1)
    }

    private var position: Int = -1

    override fun initListener() {
        binding?.apply {
            saveButton.setOnClickListener {
                saveMode()
            }
            daysRow.setOnClickListener {
                // The toggle's selected state stands for "expanded": selected shows the checkbox
                // list, unselected shows the one-line summary.
                expandToggle?.apply { isSelected = !isSelected }
                if (expandToggle?.isSelected == true) {
                    daysList.visibility = View.VISIBLE
                    daysText.visibility = View.GONE
                    // Posted so the scroll runs after the newly visible list is laid out, bringing
                    // part of it into view.
                    scrollView.post {
                        scrollView.scrollBy(0, 200)
                    }
                } else {
                    daysList.visibility = View.GONE
                    daysText.visibility = View.VISIBLE
                    // Adapter index i matches index i of the short-name array, so selected rows 0
                    // and 2 give the summary "first, third" joined with ", ".
                    val daysJx = resources.getStringArray(R.array.edit_mode_days_sx)
                    val list = ArrayList<String>()
                    daysAdapter?.data?.forEachIndexed { index, bean ->
                        if (bean.isSelect) {
                            list.add(daysJx[index])
                        }
                    }
                    var str = ""
                    list.forEachIndexed { i, sx ->
                        str = if (i != list.size - 1) {
                            str + sx + ", "
                        } else {
                            str + sx
                        }
                    }
                    daysText.text = str
                }
            }
            deleteButton.setOnClickListener {
                delete()
            }
        }
        // Tapping a day flips its isSelect and redraws only that row.
        daysAdapter?.setOnItemClickListener { _, _, position ->
            daysAdapter?.getItem(position)?.apply {
                isSelect = daysAdapter?.getItem(position)?.isSelect == false
            }
            daysAdapter?.notifyItemChanged(position)
        }
    }

    private fun delete() {
        allConditionBean?.condition?.apply {
            // At least one period must remain, so with one entry or none a toast is shown and
            // nothing is returned.
            if (size <= 1) {
                val string = getString(R.string.edit_mode_tips9)
                toast(string)
                return
            }

            DialogHelper.showDialog(
                this@EditTimeActivity,
                message = getString(R.string.edit_mode_tips8),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    setResult(222, Intent().putExtra(POSITION, position))
                    finish()
                }
            )
        }
    }

    override fun initView() {
        binding?.apply {
            daysList.layoutManager = LinearLayoutManager(this@EditTimeActivity)
            daysAdapter = ActiveDaysAdapter(arrayListOf())
            daysList.adapter = daysAdapter
        }
        when (type) {
            0 -> {
                setTitle(getString(R.string.device_mode_video_recording))
                binding?.modeTitle?.text = getString(R.string.device_mode_video_recording)
            }
            1 -> {
                setTitle(getString(R.string.device_mode_video_notification))
                binding?.modeTitle?.text = getString(R.string.device_mode_video_notification)
            }
            else -> {
                setTitle(getString(R.string.lights_rules_title))
                binding?.modeTitle?.text = getString(R.string.lights_rules_time_switch)
            }
        }

        // Only an existing period gets the delete button; showData may hide it again when it is
        // the only period.
        if (conditionBean == null) {
            setDefault()
        } else {
            binding?.deleteButton?.visibility = View.VISIBLE
        }
        showData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditTimeBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun loadData() {

    }


    private fun setDefault() {
        // Arguments in order: allowed, 00:00 to 23:59, and day indices 0 to 6.
        conditionBean = ConditionBean(true, 0, 0, 23, 59, listOf(0, 1, 2, 3, 4, 5, 6))
    }

    /**
     * Times are minutes since midnight; the check applies only to periods sharing at least one
     * weekday with the new selection.
     */
    private fun isTimeOverlap(startSelectTime: Int, endSelectTime: Int, days: List<Int>): Boolean {
        allConditionBean?.condition?.forEachIndexed { index, s ->
            if (days.intersect(s.weekDay!!).isNotEmpty()) {
                // A missing hour or minute counts as 0; 08:30 becomes 510.
                val startTime = ((s.startHour ?: 0) * 60 + (s.startMinute ?: 0))
                val endTime = ((s.endHour ?: 0) * 60 + (s.endMinute ?: 0))
                if (index != position) {
                    // overlapping when either end lies inside the existing period or the new period covers it
                    if (startSelectTime >= startTime && startSelectTime < endTime) {
                        return true
                    }
                    if (endSelectTime > startTime && endSelectTime <= endTime) {
                        return true
                    }
                    // Catches a new period that encloses an existing one: 500–650 around 540–600
                    // fails both earlier checks. Touching ends such as 600–660 after 540–600 pass
                    // all three checks and are allowed.
                    if (startSelectTime <= startTime && endSelectTime >= endTime) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun showData() {

        if (conditionBean != null) {

            binding?.allowSwitch?.isChecked = conditionBean?.allow == true

            if (conditionBean?.startHour != null && conditionBean?.startMinute != null) {
                // Pads single digits to two characters, so 7 becomes "07", because the picker is
                // set with strings.
                val startHour = if ((conditionBean?.startHour ?: 0) < 10) "0${conditionBean?.startHour}" else "${conditionBean?.startHour}"
                val startMinute = if ((conditionBean?.startMinute ?: 0) < 10) "0${conditionBean?.startMinute}" else "${conditionBean?.startMinute}"
                binding?.startPicker?.setSelectDate(startHour, startMinute)
            }
            if (conditionBean?.endHour != null && conditionBean?.endMinute != null) {
                val endHour = if ((conditionBean?.endHour ?: 0) < 10) "0${conditionBean?.endHour}" else "${conditionBean?.endHour}"
                val endMinute = if ((conditionBean?.endMinute ?: 0) < 10) "0${conditionBean?.endMinute}" else "${conditionBean?.endMinute}"
                binding?.endPicker?.setSelectDate(endHour, endMinute)
            }
        }

        val daysSx = resources.getStringArray(R.array.edit_mode_days)
        val daysJx = resources.getStringArray(R.array.edit_mode_days_sx)

        // Rebuilds an unselected row for every day name, then marks the rows whose indices appear
        // in weekDay.
        val list = ArrayList<ActiveDaysBean>(daysSx.size).apply {
            daysSx.forEach {
                add(ActiveDaysBean(it, false))
            }
        }
        daysAdapter?.setNewData(list)
        conditionBean?.weekDay?.forEach {
            daysAdapter?.getItem(it)?.apply {
                isSelect = true
            }
        }
        daysAdapter?.notifyDataSetChanged()

        // Same summary text that collapsing the list produces.
        val list2 = ArrayList<String>()
        daysAdapter?.data?.forEachIndexed { index, bean ->
            if (bean.isSelect) {
                list2.add(daysJx[index])
            }
        }
        var str = ""
        list2.forEachIndexed { i, sx ->
            str = if (i != list2.size - 1) {
                str + sx + ", "
            } else {
                str + sx
            }
        }
        binding?.daysText?.text = str


        // Hides delete when this is the only period, matching the guard in delete().
        if ((allConditionBean?.condition?.size ?: 0) <= 1) {
            binding?.deleteButton?.visibility = View.GONE
        }
    }

    private fun saveMode() {
        // Null only if the binding is missing; it is passed into the result unchanged.
        val allow = binding?.allowSwitch?.isChecked

        val days = ArrayList<Int>()
        // The adapter position is the stored day index, the same numbering that weekDay uses in
        // showData.
        daysAdapter?.data?.forEachIndexed { index, bean ->
            if (bean.isSelect) {
                days.add(index)
            }
        }

        val startSelectTime = binding?.startPicker?.selectDate
        val endSelectTime = binding?.endPicker?.selectDate

        // The picker returns hour and minute as strings; a missing picker yields 0.
        val startHour = startSelectTime?.first?.toInt() ?: 0
        val startMinute = startSelectTime?.second?.toInt() ?: 0
        val endHour = endSelectTime?.first?.toInt() ?: 0
        val endMinute = endSelectTime?.second?.toInt() ?: 0

        val startTime = startHour * 60 + startMinute
        val endTime = endHour * 60 + endMinute

        // The end must be strictly later than the start, so 10:00–10:00 and ranges that cross
        // midnight are rejected.
        if (startTime >= endTime) {
            showDialogMessage(getString(R.string.edit_mode_tips2))
            return
        }
        if (days.isEmpty()) {
            showDialogMessage(getString(R.string.edit_mode_tips6))
            return
        }

        if (isTimeOverlap(startTime, endTime, days)) {
            showDialogMessage(getString(R.string.edit_mode_tips10))
            return
        } else {

            val bean = ConditionBean(allow, startHour, startMinute, endHour, endMinute, days)
            // Code 111 returns the new period with its position, which is -1 when the period was
            // added rather than edited.
            setResult(111, Intent().putExtra(MODE_CONDITION, bean).putExtra(POSITION, position))
            finish()
        }

    }

    companion object {
        const val MODE_CONDITION = "conditionBean"
        const val ALL_MODE_CONDITION = "AllConditionBean"
        const val TYPE = "type"
        const val POSITION = "position"

        /**
         * The default pos of -1 opens the screen for adding; pass the entry's index to edit it.
         */
        fun start(activity: Activity?, condition: ConditionBean?, type: Int, allBean: AllConditionBean, pos: Int = -1) {
            activity?.startActivityForResult(
                Intent(activity, EditTimeActivity::class.java).putExtra(MODE_CONDITION, condition).putExtra(TYPE, type).putExtra(POSITION, pos).putExtra(ALL_MODE_CONDITION, allBean),
                1000
            )
        }
    }


}
