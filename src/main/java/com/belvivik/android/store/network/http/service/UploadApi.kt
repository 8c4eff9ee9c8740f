package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object UploadApi {
    // The form some callers use
    val instance get() = this

    /**
     * Arguments are forwarded by position, so their order must match sendSupportMessage's parameters.
     */
    fun sendSupportMessage(content: String, kind: Int, metadata: String, uploadToken: String): Single<HTTPServiceResponse<List<String>>> {
        return HTTPServiceFactory.instance.apiService.sendSupportMessage(content, kind, metadata, uploadToken)
    }

    fun getZendeskToken(): Single<HTTPServiceResponse<String>> {
        return HTTPServiceFactory.instance.apiService.getZendeskToken()
    }
}
