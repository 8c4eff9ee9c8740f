/*
 * Maps a URL to an observable of the raw HTTP response fetched through UrlApi, in a form suited to
 * flatMap.
 */
package com.belvivik.android.store.events

import com.belvivik.android.store.network.http.service.UrlApi
import io.reactivex.ObservableSource
import kotlin.jvm.functions.Function1
import okhttp3.ResponseBody
import retrofit2.Response

internal object CloudUrlRequest : Function1<String, ObservableSource<out Response<ResponseBody>>> {
    override fun invoke(url: String) = UrlApi.instance.fetchUrl(url).toObservable()
}
