package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object TimeRangeApi {

    /**
     * truncation may be null, and even and odd pass straight through.
     */
    fun fetchTimeRange(sn: String, even: Long, odd: Long, truncation: Int?): Single<HTTPServiceResponse<List<PlaybackEvent>>> {
        return HTTPServiceFactory.instance.apiService.getPlaybackEvents(sn, even, odd, truncation)
    }
}
