package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

object PayloadApi {

    /**
     * id may be null, and payload is sent as a single string.
     */
    fun sendPayload(id: String?, payload: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.logEvent(id, payload)
    }
}
