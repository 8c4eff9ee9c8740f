/*
 * Runs the timeline event lookup on the IO dispatcher, while the scrolling switches back to Main.
 */
package com.belvivik.android.store.devices.live.playback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlaybackFragment.loadTimelineScroll(time: Long?) {
    return withContext(Dispatchers.IO) {
        findTimelineEventAt(time)
    }
}
