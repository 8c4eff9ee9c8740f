/*
 * Fetches playback events for one device between start and end through
 * apiService.getPlaybackEvents, and returns that Single unchanged.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object TimeRangeApi {

    /**
     * eventType may be null, and start and end pass straight through.
     */
    fun fetchTimeRange(sn: String, start: Long, end: Long, eventType: Int?): Single<HTTPServiceResponse<List<PlaybackEvent>>> {
        return HTTPServiceFactory.instance.apiService.getPlaybackEvents(sn, start, end, eventType)
    }
}
