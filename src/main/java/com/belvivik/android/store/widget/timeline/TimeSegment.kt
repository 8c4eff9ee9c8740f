package com.belvivik.android.store.widget.timeline

/**
 * One recorded stretch on the playback timeline, in epoch milliseconds; marked segments hold an
 * event and are drawn in the event colour.
 */
data class TimeSegment(val startTime: Long, val endTime: Long, val isMarked: Boolean)
