/*
 * Sends one payload string through apiService.logEvent; a null id is forwarded unchanged, and the
 * payload is not checked or encoded here.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object PayloadApi {
    // The form some callers use
    val instance get() = this

    fun sendPayload(id: String?, payload: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.logEvent(id, payload)
    }
}
