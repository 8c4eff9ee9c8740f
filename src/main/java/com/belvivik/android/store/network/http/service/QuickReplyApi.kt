package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object QuickReplyApi {
    // The form some callers use
    val instance get() = this

    fun fetchQuickReplies(): Single<HTTPServiceResponse<MutableList<QuickReply>>> {
        return HTTPServiceFactory.instance.apiService.getQuickReplies()
    }

    /**
     * Forwards to deleteQuickReply with the id. The endpoint decides the effect, whatever this
     * name suggests.
     */
    fun fetchQuickReply(quickReplyId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteQuickReply(quickReplyId)
    }

    fun fetchByName(name: String): Single<HTTPServiceResponse<FaceUploadResult>> {
        return HTTPServiceFactory.instance.apiService.createQuickReply(name)
    }
}
