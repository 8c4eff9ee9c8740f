/*
 * Lets the user edit a video recording or video notification mode condition: an on/off action, a
 * start and end time, and a set of active week days. The incoming ConditionBean and mode type are
 * read from the intent, and showData copies them into the time pickers, the labels and the day
 * list. Tapping a row expands or collapses its editor, and collapsing copies the picked value back
 * into that row's label. saveMode checks the inputs, builds a new ConditionBean, returns it as the
 * activity result with a code chosen by type, and finishes.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.ConditionBean
import databinding.EnabledActionsBinding
import res.ArrayResources
import res.StringRes

class EnabledActionsActivity : BaseActivity() {

    private var binding: EnabledActionsBinding? = null
    /**
     * Mode selector: 0 picks the recording title, and 1 picks the notification result code in
     * saveMode.
     */
    private var type = 0
    private var daysAdapter: ActiveDaysAdapter? = null
    /**
     * Working condition shown by showData; reset replaces it, while saveMode builds a new bean
     * from the widgets instead.
     */
    private var conditionBean: ConditionBean? = null

    companion object {
        /**
         * Result codes that tell the caller which mode the returned condition belongs to.
         */
        const val VIDEO_NOTIFI_TIME_CALLBACK = 1102
        const val VIDEO_RECORDING_TIME_CALLBACK = 1101
        /**
         * Intent extra keys; MODE_CONDITION is used both for the incoming bean and for the bean
         * returned by saveMode.
         */
        const val TYPE = "type"
        const val MODE_CONDITION = "conditionBean"
    }

    override fun getIntentData() {
        // May be null if the extra is absent, in which case showData leaves the time widgets as
        // they are and selects no days.
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
    }

    override fun loadData() {

    }

    override fun initListener() {
        binding?.run {
            saveButton.setOnClickListener { saveMode() }
            startTimeRow.setOnClickListener {
                // The arrow's selected state serves as the expanded flag, so each tap flips
                // between the picker and the label.
                startTimeArrow.isSelected = !startTimeArrow.isSelected
                val show = startTimeArrow.isSelected
                if (show) {
                    startTimePicker.visibility = View.VISIBLE
                    startTimeText.visibility = View.GONE
                } else {
                    startTimePicker.visibility = View.GONE
                    startTimeText.visibility = View.VISIBLE
                    // The label is only updated on collapse, so it keeps the old time while the
                    // picker is open.
                    val selectDate = startTimePicker.selectDate
                    if (selectDate != null) {
                        startTimeText.text = "${selectDate.first}:${selectDate.second}"
                    }
                }
            }
            endTimeRow.setOnClickListener {
                endTimeArrow.isSelected = !endTimeArrow.isSelected
                val show = endTimeArrow.isSelected
                if (show) {
                    endTimePicker.visibility = View.VISIBLE
                    endTimeText.visibility = View.GONE
                } else {
                    endTimePicker.visibility = View.GONE
                    endTimeText.visibility = View.VISIBLE
                    val selectDate = endTimePicker.selectDate
                    if (selectDate != null) {
                        endTimeText.text = "${selectDate.first}:${selectDate.second}"
                    }
                }
            }
            daysRow.setOnClickListener {
                daysArrow.isSelected = !daysArrow.isSelected
                val show = daysArrow.isSelected
                if (show) {
                    daysList.visibility = View.VISIBLE
                    daysText.visibility = View.GONE
                    // Posted so the scroll runs after the list becomes visible, bringing the
                    // expanded days into view.
                    scrollView.post { scrollView.scrollBy(0, 200) }
                } else {
                    daysList.visibility = View.GONE
                    daysText.visibility = View.VISIBLE
                    // Rebuilds the label from the adapter's selection flags, for example two
                    // selected days "A" and "B" give "A, B", and no selection gives an empty
                    // label.
                    val data = daysAdapter?.data?.filter {
                        (it as ActiveDaysBean).isSelect
                    }
                    // Comma-separated names of the selected days
                    var selectStr = ""
                    data?.forEachIndexed { index, it ->
                        selectStr = if (index != data.size - 1) {
                            selectStr + (it as ActiveDaysBean).name + ", "
                        } else {
                            selectStr + (it as ActiveDaysBean).name
                        }
                    }
                    daysText.text = selectStr
                }
            }
            resetButton.setOnClickListener { reset() }
            actionRow.setOnClickListener {
                // The current label and the type are passed on, and the chosen action comes back
                // through onActivityResult.
                ActionSwitchActivity.start(this@EnabledActionsActivity, actionText.text.toString(), type)
            }
        }
        // The null-safe call only attaches the listener if initView has already created
        // daysAdapter.
        daysAdapter?.setOnItemClickListener { adapter, view, position ->
            daysAdapter?.getItem(position)?.let {
                (it as ActiveDaysBean).isSelect = !(daysAdapter!!.getItem(position) as ActiveDaysBean).isSelect
            }
            // The bean is changed in place, so the row must be redrawn to show the new flag.
            daysAdapter?.notifyItemChanged(position)
        }
    }

    override fun initView() {
        binding?.daysList?.layoutManager = LinearLayoutManager(this)
        daysAdapter = ActiveDaysAdapter(ArrayList<ActiveDaysBean>())
        binding?.daysList?.adapter = daysAdapter
        if (type == 0) {
            setTitle(getString(StringRes.device_mode_video_recording))
            binding?.titleText?.text = getString(StringRes.device_mode_video_recording)
        } else {
            setTitle(getString(StringRes.device_mode_video_notification))
            binding?.titleText?.text = getString(StringRes.device_mode_video_notification)
        }
        showData()
    }

    private fun reset() {
        // Default condition: action on, 00:00 to 23:59, with all seven day indices selected.
        conditionBean = ConditionBean(true, 0, 0, 23, 59, listOf(0, 1, 2, 3, 4, 5, 6))
        showData()
    }

    private fun saveMode() {
        // The flag is derived from the visible label, so it is true only when the label equals the
        // "on" string.
        var allow = binding?.actionText?.text == getString(StringRes.on)
        val activeDays = ArrayList<Int>()
        // Day positions in the list are stored as the week day values, matching how showData reads
        // them back.
        daysAdapter?.data?.forEachIndexed { index, it ->
            if ((it as ActiveDaysBean).isSelect) activeDays.add(index)
        }
        val selectDate = binding?.startTimePicker?.selectDate
        val selectDate1 = binding?.endTimePicker?.selectDate
        // The start time has to be earlier than the end time
        if (((selectDate?.first?.toInt() ?: 0) * 60 + (selectDate?.second?.toInt() ?: 0))
                >= ((selectDate1?.first?.toInt() ?: 0) * 60 + (selectDate1?.second?.toInt() ?: 0))) {
            toast(getString(StringRes.edit_mode_tips2))
            return
        }
        if (activeDays.isEmpty()) {
            toast(getString(StringRes.edit_mode_tips6))
            return
        }
        var bean = ConditionBean(allow,
                selectDate?.first?.toInt() ?: 0, selectDate?.second?.toInt() ?: 0,
                selectDate1?.first?.toInt() ?: 0, selectDate1?.second?.toInt() ?: 0,
                activeDays)

        var setIntent = Intent().putExtra(MODE_CONDITION, bean)
        // Any type other than 1 is returned with the recording code.
        if (type == 1) {
            setResult(VIDEO_NOTIFI_TIME_CALLBACK, setIntent)
        } else {
            setResult(VIDEO_RECORDING_TIME_CALLBACK, setIntent)
        }
        finish()
    }


    private fun showData() {
        conditionBean?.run {
            // A null allow is shown as "off".
            binding?.actionText?.text = getString(if (allow == true) StringRes.on else StringRes.off)
            if (startHour != null && startMinute != null) {
                // Zero-pads single digits, so hour 7 and minute 5 give "07:05" on both the picker
                // and the label.
                val hour = if (startHour!! < 10) "0$startHour" else startHour.toString()
                val minute = if (startMinute!! < 10) "0$startMinute" else startMinute.toString()
                binding?.startTimePicker?.setSelectDate(hour, minute)
                binding?.startTimeText?.text = "${hour}:${minute}"
            }
            if (endHour != null && endMinute != null) {
                val hour1 = if (endHour!! < 10) "0$endHour" else endHour.toString()
                val minute1 = if (endMinute!! < 10) "0$endMinute" else endMinute.toString()
                binding?.endTimePicker?.setSelectDate(hour1, minute1)
                binding?.endTimeText?.text = "${hour1}:${minute1}"
            }
        }
        // The day list is rebuilt from the string array on each call, which drops any earlier
        // selections before weekDay is applied.
        val days = resources.getStringArray(ArrayResources.edit_mode_days_sx)
        val list = ArrayList<ActiveDaysBean>(days.size)
        for (s in days) {
            list.add(ActiveDaysBean(s, false))
        }
        daysAdapter?.setNewData(list)
        // Week days are stored as indices into the day list
        conditionBean?.weekDay?.forEach { it ->
            (daysAdapter?.getItem(it) as ActiveDaysBean?)?.isSelect = true
        }
        // Needed because selection flags are set after setNewData, so the rows must be rebound.
        daysAdapter?.notifyDataSetChanged()
        val selectedDays = daysAdapter?.data?.filter { (it as ActiveDaysBean).isSelect }
        var selectDaysStr = ""
        selectedDays?.forEachIndexed { index, it ->
            selectDaysStr = if (index != selectedDays.size - 1)
                selectDaysStr.plus("${(it as ActiveDaysBean).name}, ")
            else selectDaysStr.plus((it as ActiveDaysBean).name)
        }
        binding?.daysText?.text = selectDaysStr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is created here, and every other method reaches the views only through the
        // nullable field.
        binding = EnabledActionsBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1122 carries a new action label, read from the "action_txt" extra.
        if (resultCode == 1122) {
            binding?.actionText?.text = data?.getStringExtra("action_txt")
        }
    }
}
