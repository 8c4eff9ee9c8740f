package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object EventApi {
    // The form some callers use
    val instance get() = this

    /**
     * after is a required Long while before is a nullable String, so the two bounds take different
     * types. A null limit is forwarded unchanged.
     */
    fun fetchEventsByDevices(deviceIdList: List<String>, limit: Int?, timezoneOffset: Int, after: Long, before: String?): Single<HTTPServiceResponse<List<Event>>> {
        return HTTPServiceFactory.instance.apiService.getEvents(deviceIdList, limit, timezoneOffset, after, before)
    }

    fun deleteEvents(eventIdList: List<String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeEvents(eventIdList)
    }

    /**
     * timezoneOffset is a Long here but an Int in the other event calls.
     */
    fun removeEventsByDate(sn: String, date: String, timezoneOffset: Long): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeEventsByDate(sn, date, timezoneOffset)
    }

    fun fetchNotificationEvent(sn: String, timestamp: Int): Single<HTTPServiceResponse<EventVideo>> {
        return HTTPServiceFactory.instance.apiService.getNotificationEvent(sn, timestamp)
    }

    fun reportDetection(parameters: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.reportDetection(parameters)
    }
}
