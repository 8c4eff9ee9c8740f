package com.belvivik.android.store.devices.live.playback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlaybackFragment.findTimelineEventAt(time: Long?) {
    val events = timelineEventAdapter.data
    // Last event whose end (seconds, scaled to milliseconds) is not before the given time
    val target = events.findLast {
        // The time and every event's timestamp and real duration must be non-null.
        time!! <= (it.timestamp!! + it.realDuration!!) * 1000
    }
    // Scrolling touches views, so it runs on the main thread.
    withContext(Dispatchers.Main) {
        scrollTimelineToEvent(target)
    }
}
