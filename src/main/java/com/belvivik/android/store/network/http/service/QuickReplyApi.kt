/*
 * Lists, deletes and creates quick replies through the shared apiService, returning each Single
 * unchanged; the list arrives as a MutableList that callers can edit in place.
 */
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

    fun deleteQuickReply(quickReplyId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteQuickReply(quickReplyId)
    }

    /**
     * Creating a reply yields a FaceUploadResult, the same type as face picture upload URLs, not a
     * QuickReply.
     */
    fun createQuickReply(name: String): Single<HTTPServiceResponse<FaceUploadResult>> {
        return HTTPServiceFactory.instance.apiService.createQuickReply(name)
    }
}
