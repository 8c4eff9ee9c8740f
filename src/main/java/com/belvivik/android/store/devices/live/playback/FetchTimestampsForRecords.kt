/*
 * Turns a list of video records into a request for playback events: it filters the records by
 * kind, derives a time span, fetches events for that span and pairs them with the records through
 * EventDurationMapper.
 */
package com.belvivik.android.store.devices.live.playback

import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.model.bean.VideoRecord
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.TimeRangeApi
import io.reactivex.SingleSource

internal class FetchTimestampsForRecords(
    private val kind: Int?,
    private val fragment: PlaybackFragment,
    private val time: Long,
) : (List<VideoRecord>) -> SingleSource<out Pair<List<VideoRecord>, List<PlaybackEvent>>> {
    override fun invoke(
        list: List<VideoRecord>,
    ): SingleSource<out Pair<List<VideoRecord>, List<PlaybackEvent>>> {
        // A null kind keeps all records; otherwise a record stays only when its type matches the
        // kind's mapped type.
        val filterList = kind?.let {
            list.filter { record -> EventFilter.recordTypeMapping[it] == record.type }
        } ?: list
        val (start, end) = fragment.getStartAndEndTimestamps(time)
        // The span runs from the first kept record's start to the last one's end, so 500 plus 60
        // gives 560; with none kept, the fragment's bounds for time are used.
        val timestampStart = filterList.firstOrNull()?.timestamp?.toLong() ?: start
        val timestampEnd = filterList.lastOrNull()?.let { (it.timestamp + it.duration).toLong() }
            ?: end
        return TimeRangeApi.fetchTimeRange(
            fragment.deviceId,
            timestampStart,
            timestampEnd,
            kind
        ).checkError().extractData().map(EventDurationMapper(filterList))
    }
}
