package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

object UploadApi {

    /**
     * Arguments are forwarded by position, so their order must match uploadContent's parameters.
     */
    fun uploadContent(content: String, fileVector: Int, metadata: String, uploadToken: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.uploadContent(content, fileVector, metadata, uploadToken)
    }

    fun fetchUploadInfo(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getZendeskToken()
    }
}
