/*
 * Scrolls the playback timeline list to the event matching a seek time. The search runs in the
 * context of Dispatchers.b(), and the scroll switches to Dispatchers.Main.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PlaybackFragment.scrollToTimestamp(seekTime: Long) {
    withContext(Dispatchers.b()) {
        // last event (searching from the end) whose end time is not before the seek time
        val stamp = timelineEventAdapter.data.lastOrNull {
            // Timestamp and duration are in seconds and seekTime is in milliseconds. For example,
            // timestamp 100 with duration 30 ends at 130000, so a seekTime of 125000 matches. A
            // null timestamp or duration throws.
            seekTime <= (it.timestamp!! + it.duration!!) * 1000
        }
        withContext(Dispatchers.Main) {
            val index = timelineEventAdapter.data.indexOf(stamp)
            binding?.timelineRecycler?.scrollToPosition(index)
            (binding?.timelineRecycler?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        }
    }
}
