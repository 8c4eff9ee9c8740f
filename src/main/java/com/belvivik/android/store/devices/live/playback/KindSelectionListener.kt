/*
 * Applies a kind filter choice: it tints the filter button, or clears the tint on null, stores the
 * kind, and reloads timestamps for the selected date.
 */
package com.belvivik.android.store.devices.live.playback

import android.graphics.Color
import com.belvivik.android.store.util.DateUtils

internal class KindSelectionListener(private val fragment: PlaybackFragment) : (Int?) -> Unit {
    override fun invoke(kind: Int?) {
        fragment.binding.filterBtn.apply {
            kind
                ?.let { setColorFilter(Color.parseColor("#70BEC2")) }
                ?: clearColorFilter()
        }
        fragment.selectedKind = kind
        val selectedDate = fragment.mViewModel.getSelectedDate().value!!
        // One is added to the month before createDate, and the date is passed on in seconds.
        val currentDate = DateUtils.createDate(
            selectedDate.year,
            selectedDate.month + 1,
            selectedDate.day
        )
        fragment.getAllTimestampsAtTime(currentDate.time / 1000, fragment.selectedKind)
    }
}
