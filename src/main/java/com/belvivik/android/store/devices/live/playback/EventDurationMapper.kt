/*
 * Pairs the records with the events, copying each event with a real duration taken from a matching
 * record, or else from its own duration.
 */
package com.belvivik.android.store.devices.live.playback

import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.model.bean.VideoRecord

internal class EventDurationMapper(
    private val records: List<VideoRecord>,
) : (List<PlaybackEvent>) -> Pair<List<VideoRecord>, List<PlaybackEvent>> {
    override fun invoke(
        eventList: List<PlaybackEvent>,
    ): Pair<List<VideoRecord>, List<PlaybackEvent>> = records to eventList.map { event ->
        val correspondRecord =
            records.firstOrNull { it.timestamp.toLong() == event.timestamp && it.duration > 0 }
        // Only the first record with the same timestamp and a positive duration counts, so a
        // record at 1000 lasting 30 gives realDuration 30.
        if (correspondRecord != null) {
            event.copy(realDuration = correspondRecord.duration.toLong())
        } else {
            event.copy(realDuration = event.duration)
        }
    }
}
