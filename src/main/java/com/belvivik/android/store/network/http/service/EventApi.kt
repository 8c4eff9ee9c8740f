/*
 * Passes event requests to the shared apiService: listing events for a set of devices, deleting
 * events by id or by date, fetching the video behind a notification and reporting a detection.
 * Each method only forwards its arguments and returns the apiService Single as it is.
 */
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
     * before is a required Long while profileId is a nullable String. A null kind is forwarded
     * unchanged.
     */
    fun fetchEventsByDevices(deviceIdList: List<String>, kind: Int?, limit: Int, before: Long, profileId: String?): Single<HTTPServiceResponse<List<Event>>> {
        return HTTPServiceFactory.instance.apiService.getEvents(deviceIdList, kind, limit, before, profileId)
    }

    fun deleteEvents(eventIdList: List<String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeEvents(eventIdList)
    }

    /**
     * The date string and the Long offset pass through unchanged, and the date's format is not
     * checked here.
     */
    fun removeEventsByDate(sn: String, date: String, timezoneOffset: Long): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeEventsByDate(sn, date, timezoneOffset)
    }

    /**
     * timestamp is an Int here, while fetchEventsByDevices takes a Long, so Long times must be
     * narrowed by the caller.
     */
    fun fetchNotificationEvent(sn: String, timestamp: Int): Single<HTTPServiceResponse<EventVideo>> {
        return HTTPServiceFactory.instance.apiService.getNotificationEvent(sn, timestamp)
    }

    fun reportDetection(parameters: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.reportDetection(parameters)
    }
}
