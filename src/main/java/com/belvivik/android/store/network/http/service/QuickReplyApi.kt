package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

object QuickReplyApi {

    fun fetchQuickReplies(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getQuickReplies()
    }

    /**
     * Forwards to deleteQuickReply with the id. The endpoint decides the effect, whatever this
     * name suggests.
     */
    fun fetchQuickReply(quickReplyId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.deleteQuickReply(quickReplyId)
    }

    fun fetchByName(name: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.fetchByName(name)
    }
}
