/*
 * Shows a bottom dialog holding a month-mode calendar that starts at 2019-01-01, preselects a
 * stored day, and passes the first date change to an optional listener before closing itself.
 * setSelectedDay must be called before the dialog is first created, because onCreate reads
 * selectedDay only once.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.belvivik.android.store.ViewIds

class CalendarPickerDialog(context: Context, layoutResId: Int) : BaseBottomDialog(context, layoutRes = layoutResId) {
    private var selectedDay: CalendarDay? = null
    private var dateListener: OnDateSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val calendarView = findViewById<MaterialCalendarView>(ViewIds.calenderView)

        calendarView.apply {
            setTopbarVisible(true)
            setTileHeightDp(30)

            state()
                .edit()
                .setMinimumDate(CalendarDay.from(2019, 1, 1))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()

            setSelectedDate(selectedDay)

            setOnDateChangedListener { widget, date, selected ->
                this@CalendarPickerDialog.onDateChanged(widget, date, selected)
            }
        }
    }

    /**
     * Gravity is applied before show() so the window opens at that position.
     */
    fun showAt(gravity: Int) {
        setGravity(gravity)
        show()
    }

    fun setDateListener(listener: OnDateSelectedListener?) {
        dateListener = listener
    }

    fun setSelectedDay(day: CalendarDay?) {
        selectedDay = day
    }

    /**
     * Notifies the listener first and then dismisses, so a single tap closes the dialog whether or
     * not a listener was set.
     */
    private fun onDateChanged(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        dateListener?.onDateSelected(widget, date, selected)
        dismiss()
    }
}
