/*
 * Bottom sheet that lets the user pick an hour and minute for a rule's start or end time, and
 * hands the choice to a callback on save. onCreate inflates the layout and finds the picker, so
 * setSelectTime must come after the sheet is created for the picker to receive the time.
 * onSaveClick also relies on setSelectTime having run, since that is where the rule is stored.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.devices.settings.BulbRule

/**
 * Receives the start/end flag, the rule and the chosen (hour, minute), both two-digit text.
 */
typealias TimeSelectCallback = (isStartTime: Boolean, rule: BulbRule, time: Pair<String, String>) -> Unit

class TimeSelectDialog(
    context: Context,
    private val selectCallback: TimeSelectCallback,
) : BottomSheetDialog(context) {

    private var isStartTime: Boolean? = false
    private var bulbRule: BulbRule? = null
    private var timePicker: DatePickerView? = null


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.view_dialog_time)
        timePicker = findViewById(ViewIds.timeTp)
        findViewById<TextView?>(ViewIds.cancel_btn)?.setOnClickListener { view: View -> onCancelClick(view) }
        findViewById<TextView?>(ViewIds.save_btn)?.setOnClickListener { view: View -> onSaveClick(view) }
    }

    /**
     * Pads single digits with a zero, so 7 and 5 become "07" and "05" while 12 stays "12"; if the
     * picker has not been found yet, the picker update is silently skipped.
     */
    fun setSelectTime(hour: Int, minute: Int, isStartTime: Boolean, rule: BulbRule) {
        this.isStartTime = isStartTime
        this.bulbRule = rule
        var hourStr = hour.toString() + ""
        var minuteStr = minute.toString() + ""
        if (hour < 10) {
            hourStr = "0$hour"
        }
        if (minute < 10) {
            minuteStr = "0$minute"
        }
        timePicker?.setSelectDate(hourStr, minuteStr)
    }

    fun onCancelClick(view: View?) {
        dismiss()
    }

    fun onSaveClick(view: View?) {
        // A missing rule or picker makes the !! throw; a null start flag is reported as false.
        selectCallback.invoke(isStartTime == true, bulbRule!!, timePicker?.getSelectDate()!!)
        dismiss()
    }
}
