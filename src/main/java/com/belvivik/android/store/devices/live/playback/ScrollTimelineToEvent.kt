/*
 * Scrolls the timeline list so the given event's row is aligned to the top with zero offset.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.model.bean.PlaybackEvent

internal fun PlaybackFragment.scrollTimelineToEvent(item: PlaybackEvent?) {
    // A null or absent event yields index -1 from indexOf.
    val indexOfTarget = timelineEventAdapter.data.indexOf(item)
    binding.rv.scrollToPosition(indexOfTarget)
    (binding.rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indexOfTarget, 0)
}
