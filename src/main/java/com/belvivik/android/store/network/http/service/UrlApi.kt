/*
 * Fetches any URL by asking the factory for a StoreApi service on every call, and returns the raw
 * Retrofit Response with its ResponseBody.
 */
package com.belvivik.android.store.network.http.service

import store.api.StoreApi
import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

object UrlApi {
    // The form some callers use
    val instance get() = this

    fun fetchUrl(url: String): Single<Response<ResponseBody>> {
        // The !! throws NullPointerException when createService returns null.
        return HTTPServiceFactory.instance.createService(StoreApi::class.java)!!.getFromUrl(url)
    }
}
