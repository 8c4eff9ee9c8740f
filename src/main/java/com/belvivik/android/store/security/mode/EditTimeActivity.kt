/*
 * Edits one time-window condition of a Rule (on/off switch, start and end time, active weekdays)
 * and hands it back to the launching screen as an activity result. start() packs the condition,
 * the whole Rule, a type and a list position into the intent, and getIntentData() reads them back.
 * initView() builds the weekday grid, picks titles by type and fills in a default condition when
 * none was passed, and showData() then copies the condition into the views. saveMode() reads the
 * views back, validates them against the other conditions of the Rule and returns result 111.
 * delete() returns result 222 after a confirmation.
 */
package com.belvivik.android.store.security.mode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.EditActionsTimeBinding
import com.belvivik.android.store.ArrayResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.settings.BulbRule
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.Condition
import com.belvivik.android.store.model.bean.Rule
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.widget.TimeSelectDialog

class EditTimeActivity : BaseActivity() {

    companion object {

        const val MODE_CONDITION = "conditionBean"
        const val ALL_MODE_CONDITION = "AllConditionBean"
        const val TYPE = "type"
        const val POSITION = "position"

        /**
         * Launches with request code 1000. The default position of -1 marks a new condition, so no
         * existing index is skipped in the overlap check and the caller receives -1 back.
         */
        fun start(activity: Activity?, condition: Condition?, type: Int, allBean: Rule, position: Int = -1) {

            activity?.startActivityForResult(Intent(activity, EditTimeActivity::class.java)
                .putExtra(MODE_CONDITION, condition)
                .putExtra(TYPE, type)
                .putExtra(POSITION, position)
                .putExtra(ALL_MODE_CONDITION, allBean), 1000)
        }

    }

    /**
     * Null when adding a new condition; initView() then replaces it with a default, so later code
     * that uses !! on it finds a value.
     */
    private var conditionBean: Condition? = null

    private var allConditionBean: Rule? = null

    /**
     * 0 selects the video-recording titles, 1 selects the video-notification titles, and any other
     * value selects the light-rule titles.
     */
    private var type = 0

    /**
     * Index of the edited entry in allConditionBean.conditions. It is echoed in both results so
     * the caller knows which entry to replace or remove.
     */
    private var position = -1

    /**
     * Created on first use and then reused for both the start and the end picker.
     */
    private var timeDialog: TimeSelectDialog? = null

    private var daysAdapter: ActiveDaysAdapter? = null

    private var binding: EditActionsTimeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditActionsTimeBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun getIntentData() {
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        allConditionBean = intent.getParcelableExtra(ALL_MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
        position = intent.getIntExtra(POSITION, -1)
    }

    override fun initListener() {

        binding?.saveBtn?.setOnClickListener {
            saveMode()
        }

        // Toggles the weekday grid between shown and hidden.
        binding?.openActiveDaysCl?.setOnClickListener {

            binding?.daysListRv?.let {
                it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }

            val daysArray = resources.getStringArray(ArrayResIds.edit_mode_days_sx)

            val list = ArrayList<String>()

            daysAdapter?.data?.forEachIndexed { index, activeDaysBean ->
                if (activeDaysBean.isSelect)
                    list.add(daysArray[index])
            }

            val days = list.joinToString(", ")

        }

        binding?.delTv?.setOnClickListener {
            delete()
        }

        // Tapping a day flips only that day's selection and redraws just that cell.
        daysAdapter?.setOnItemClickListener { _, _, position ->
            daysAdapter?.getItem(position)?.let {
                it.isSelect = !it.isSelect
            }
            daysAdapter?.notifyItemChanged(position)
        }

        binding?.openStartTimeCl?.setOnClickListener {
            toggleTimeView(true, conditionBean!!)
        }

        binding?.openEndTimeCl?.setOnClickListener {
            toggleTimeView(false, conditionBean!!)
        }

    }

    override fun initView() {

        // Seven columns, so the weekday labels fit in a single row.
        binding?.daysListRv?.layoutManager = GridLayoutManager(this@EditTimeActivity, 7)
        daysAdapter = ActiveDaysAdapter(ArrayList())
        binding?.daysListRv?.adapter = daysAdapter

        when (type) {
            0 -> {
                setTitle(getString(StringResources.device_mode_video_recording))
                binding?.actionNameTv?.text = getString(StringResources.device_mode_video_recording)
            }
            1 -> {
                setTitle(getString(StringResources.device_mode_video_notification))
                binding?.actionNameTv?.text = getString(StringResources.device_mode_video_notification)
            }
            else -> {
                setTitle(getString(StringResources.lights_rules_title))
                binding?.actionNameTv?.text = getString(StringResources.lights_rules_time_switch)
            }
        }

        // A new condition gets defaults; only an existing one shows the delete action.
        if (conditionBean == null)
            setDefault()
        else
            binding?.delTv?.visibility = View.VISIBLE

        showData()
    }

    /**
     * A rule must keep at least one condition, so deleting is refused when one or none is left.
     * Otherwise a confirmed dialog returns 222 with the position and closes the screen.
     */
    private fun delete(){
        allConditionBean?.conditions?.run {
            if (this.size <= 1) {
                toast(getString(StringResources.edit_mode_tips9))
                return
            }

            DialogUtils.instance.createDialog(this@EditTimeActivity,
                content = getString(StringResources.edit_mode_tips8),
                positiveText = getString(StringResources.dialog_action_yes),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    setResult(222, Intent()
                        .putExtra(POSITION, position))
                    finish()
                },
            )
        }
    }


    /**
     * Compares times as minutes since midnight, checking only conditions that share at least one
     * weekday and skipping the entry being edited. Example: an existing 08:00–10:00 is 480–600. A
     * new 09:00–11:00 gives 540, which lies in 480 until 600, so they overlap. A new 10:00–12:00
     * gives 600 and 720, and none of the three tests match, so windows that only touch are
     * allowed.
     */
    private fun isTimeOverlap(startTime: Int, endTime: Int, activeDays: List<Int>): Boolean {

        allConditionBean?.conditions?.forEachIndexed { index, condition ->
            if (activeDays.intersect(condition.weekDay!!).isNotEmpty()) {
                // Missing hour or minute fields count as 0.
                val startHour = condition.startHour ?: 0
                val startMinute = condition.startMinute ?: 0
                val endHour = condition.endHour ?: 0
                val endMinute = condition.endMinute ?: 0
                val start = startHour * 60 + startMinute
                val end = endHour * 60 + endMinute

                if (index != position) {
                    // Covers a new window that starts inside, ends inside, or fully encloses the
                    // existing one.
                    if (startTime in start until end
                        || endTime in (start + 1)..end
                        || (startTime <= start && endTime >= end)
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun saveMode() {
        val allow = binding?.actionSw?.isChecked

        // Indexes 0–6 follow the order of the day labels in the grid.
        val activeDays = ArrayList<Int>()
        daysAdapter?.data?.forEachIndexed { index, activeDaysBean ->
            if (activeDaysBean.isSelect)
                activeDays.add(index)
        }

        // Expects the "HH:mm" text written by showData() or the time dialog. toInt() throws on
        // anything non-numeric.
        val start = binding?.startSubtitle?.text?.split(":")
        val end = binding?.endSubtitle?.text?.split(":")

        val startHour = start?.get(0)?.toInt() ?: 0
        val startMinute = start?.get(1)?.toInt() ?: 0
        val endHour = end?.get(0)?.toInt() ?: 0
        val endMinute = end?.get(1)?.toInt() ?: 0

        val startTime = startHour * 60 + startMinute
        val endTime = endHour * 60 + endMinute

        // The end must be strictly later than the start, so a window cannot cross midnight. For
        // example, 22:00–01:00 gives 1320 >= 60 and is rejected.
        if (startTime >= endTime) {
            showDialogMessage(getString(StringResources.edit_mode_tips2))
            return
        }

        // At least one weekday must be selected.
        if (activeDays.isEmpty()) {
            showDialogMessage(getString(StringResources.edit_mode_tips6))
            return
        }

        val isTimeOverlap = isTimeOverlap(startTime, endTime, activeDays)

        if (isTimeOverlap) {
            showDialogMessage(getString(StringResources.edit_mode_tips10))
            return
        }

        // The switch state may be null here if the binding is missing.
        val bean = Condition(allow, startHour, startMinute, endHour, endMinute, activeDays)

        // Result 111 carries the new condition plus the position to replace, or -1 when adding.
        setResult(111, Intent()
            .putExtra(MODE_CONDITION, bean)
            .putExtra(POSITION, position))

        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun showData() {
        // Hours and minutes are zero-padded, for example 7 and 5 become "07:05". A time is shown
        // only when both its hour and minute are present.
        conditionBean?.let { bean ->
            binding?.actionSw?.isChecked = bean.allow == true
            bean.startHour?.let { startHour ->
                bean.startMinute?.let { startMinute ->
                    val sHour = if (startHour < 10) "0$startHour" else startHour.toString()
                    val sMinute = if (startMinute < 10) "0$startMinute" else startMinute.toString()
                    binding?.startSubtitle?.text = "$sHour:$sMinute"
                }
            }
            bean.endHour?.let { endHour ->
                bean.endMinute?.let { endMinute ->
                    val eHour = if (endHour < 10) "0$endHour" else endHour.toString()
                    val eMinute = if (endMinute < 10) "0$endMinute" else endMinute.toString()
                    binding?.endSubtitle?.text = "$eHour:$eMinute"
                }
            }
        }

        // Rebuilds the grid with every day unselected, then marks the condition's stored weekday
        // indexes. Each index must fall inside the label array.
        val daysArray = resources.getStringArray(ArrayResIds.edit_mode_days_sx)

        val list = ArrayList<String>()
        daysArray.forEach {
            list.add(it)
        }

        daysAdapter?.setNewData(list.map { ActiveDaysBean(it, false) })
        conditionBean?.weekDay?.forEach {
            daysAdapter?.getItem(it)?.isSelect = true
        }
        daysAdapter?.notifyDataSetChanged()

        val all = resources.getStringArray(ArrayResIds.edit_mode_days_sx)
        val selectArr = ArrayList<String>()
        daysAdapter?.data?.forEachIndexed { index, activeDaysBean ->
            if (activeDaysBean.isSelect) selectArr.add(all[index])
        }
        val days = selectArr.joinToString(", ")

        // Hides delete for a rule with one condition or fewer, matching the guard in delete().
        val conditionSize = allConditionBean?.conditions?.size ?: 0
        if (conditionSize <= 1)
            binding?.delTv?.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun toggleTimeView(isStart: Boolean, condition: Condition) {
        if (timeDialog == null) {
            // The dialog reports itself whether the start or the end time was picked
            timeDialog = TimeSelectDialog(this@EditTimeActivity) { isStartTime, _, timePair ->
                val hour = timePair.first.toInt()
                val shour = if (hour < 10) "0$hour" else timePair.first
                val minute = timePair.second.toInt()
                val sminute = if (minute < 10) "0$minute" else timePair.second
                if (isStartTime)
                    binding?.startSubtitle?.text = "$shour:$sminute"
                else
                    binding?.endSubtitle?.text = "$shour:$sminute"
            }
        }

        timeDialog?.let {
            it.show()
            // Seeds the picker from the condition's stored hour and minute, not from the currently
            // displayed text. Both must be non-null for the !! to pass.
            val time = if (isStart) condition.startHour else condition.endHour
            val point = if (isStart) condition.startMinute else condition.endMinute
            it.setSelectTime(time!!, point!!, isStart,
                BulbRule(ArrayList(), false))
        }
    }

    /**
     * A new condition defaults to enabled, 00:00 to 23:59, on all seven days.
     */
    private fun setDefault() {
        val activeDays = arrayListOf(0, 1, 2, 3, 4, 5, 6)
        conditionBean = Condition(true, 0, 0, 23, 59, activeDays)
    }
}
