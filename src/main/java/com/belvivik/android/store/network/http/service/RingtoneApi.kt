/*
 * Creates, lists and deletes ringtones through the shared apiService, and each method hands back
 * its Single as it is.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.CreateRingtoneResult
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

/**
 * This object has no instance getter, so callers use RingtoneApi directly.
 */
object RingtoneApi {

    fun createRingtone(deviceId: String, name: String): Single<HTTPServiceResponse<CreateRingtoneResult>> {
        return HTTPServiceFactory.instance.apiService.createRingtone(deviceId, name)
    }

    /**
     * Both filters default to null. model is a String, not a number, and is forwarded exactly as
     * given.
     */
    fun getRingtones(sn: String? = null, model: String? = null): Single<HTTPServiceResponse<List<RingtoneInfo>>> {
        return HTTPServiceFactory.instance.apiService.getRingtones(sn, model)
    }

    /**
     * Deletion uses an Int id together with the deviceId, while creation takes a String name.
     */
    fun deleteRingtone(deviceId: String, id: Int): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteRingtone(deviceId, id)
    }
}
