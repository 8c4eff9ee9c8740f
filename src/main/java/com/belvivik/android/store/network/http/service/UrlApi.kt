package com.belvivik.android.store.network.http.service

import store.api.StoreApi
import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

object UrlApi {

    /**
     * Asks the factory for a StoreApi service on every call instead of using the shared
     * apiService.
     */
    fun fetchUrl(url: String): Single<Any> {
        return HTTPServiceFactory.instance.createService(StoreApi::class.java).getFromUrl(url)
    }
}
