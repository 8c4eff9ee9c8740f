/*
 * Manages security modes, called routines here, through the shared apiService. It lists security
 * devices and modes, creates, updates and deletes a mode, and applies a mode to devices. Each call
 * forwards its arguments unchanged.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.model.bean.SecurityDevice
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object RoutineApi {

    fun getSecurityDevices(): Single<HTTPServiceResponse<List<SecurityDevice>>> {
        return HTTPServiceFactory.instance.apiService.getSecurityDevices()
    }

    fun deleteSecurityMode(uuid: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteSecurityMode(uuid)
    }

    fun getSecurityModes(): Single<HTTPServiceResponse<List<SecurityMode>>> {
        return HTTPServiceFactory.instance.apiService.getSecurityModes()
    }

    /**
     * All six values are Strings, including timeDiff and both conditions, forwarded in this order
     * without parsing.
     */
    fun createRoutine(name: String, description: String, timeDiff: String, tz: String, notificationCondition: String, recordCondition: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.createSecurityMode(name, description, timeDiff, tz, notificationCondition, recordCondition)
    }

    /**
     * Same as createRoutine but with uuid, placed third between description and timeDiff; a
     * swapped String argument is not caught by the compiler.
     */
    fun updateRoutine(name: String, description: String, uuid: String, timeDiff: String, tz: String, notificationCondition: String, recordCondition: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateSecurityMode(name, description, uuid, timeDiff, tz, notificationCondition, recordCondition)
    }

    /**
     * Applying a routine calls createRule with the device ids and the mode uuid.
     */
    fun applyRoutine(deviceIds: List<String>, uuid: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.createRule(deviceIds, uuid)
    }
}
