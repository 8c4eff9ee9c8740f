/*
 * Presents a bottom sheet with a calendar and passes the changed date to the constructor callback,
 * after which the sheet closes. selectDate works only after onCreate has found the calendar view;
 * calls made earlier do nothing because calendarView is still null.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import app.util.getField
import java.util.Calendar
import java.util.Date

class CalenderDialog(context: Context, private val selectCallback: (date: CalendarDay) -> Unit) : BottomSheetDialog(context) {
    private var calendarView: MaterialCalendarView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.view_dialog_calender)

        calendarView = findViewById(ViewIds.calenderView)
        calendarView?.setOnDateChangedListener { widget, date, selected -> this.onDateSelected(widget, date, selected) }
    }

    private fun onDateSelected(view: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        selectCallback.invoke(date)
        this.dismiss()
    }

    fun selectDate(date: Date) {
        // Calendar.MONTH and CalendarDay (material-calendarview 1.4.3) both count from 0.
        val day = CalendarDay.from(date.getField(Calendar.YEAR),
                date.getField(Calendar.MONTH),
                date.getField(Calendar.DAY_OF_MONTH))
        // Selecting marks the day, and setting the current date pages the calendar to it, so a day
        // in another month is brought into view.
        calendarView?.setSelectedDate(day)
        calendarView?.setCurrentDate(day)
    }
}
