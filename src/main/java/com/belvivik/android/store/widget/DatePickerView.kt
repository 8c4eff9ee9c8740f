package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Hour (00-23) and minute (00-59) wheels side by side, for the time dialogs.
 */
class DatePickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val hourPicker = StringScrollPicker(context, null)
    private val minutePicker = StringScrollPicker(context, null)

    init {
        orientation = HORIZONTAL
        hourPicker.setData((0..23).map { "%02d".format(it) })
        minutePicker.setData((0..59).map { "%02d".format(it) })
        addView(hourPicker, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(minutePicker, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    /** Takes two-digit text, e.g. "09" and "05"; anything else leaves that wheel as it is. */
    fun setSelectDate(hour: String, minute: String) {
        hourPicker.setSelectedPosition(hourPicker.data.indexOf(hour))
        minutePicker.setSelectedPosition(minutePicker.data.indexOf(minute))
    }

    /** The selected (hour, minute) as two-digit text. */
    fun getSelectDate(): Pair<String, String> =
        hourPicker.data[hourPicker.selectedPosition].toString() to minutePicker.data[minutePicker.selectedPosition].toString()
}
