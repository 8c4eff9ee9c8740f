/*
 * Keeps the quick-reply list in step with the server for one screen. refreshList shows the swipe
 * spinner while SettingService fetches the list. removeQuickReply deletes one entry on the server,
 * then drops it from the shared StoreViewModelHolder list. Both methods pass their work through
 * one CompositeDisposable, which onCleared clears.
 */
package com.belvivik.android.store.account

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.QuickReplyApi
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class QuickReplyViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    fun refreshList(refreshLayout: SwipeRefreshLayout, lifecycle: Lifecycle, refresh: Boolean = true) {
        // The spinner turns on before the call, and both the success and the error callbacks turn
        // it off, so it stops whatever the outcome.
        refreshLayout.isRefreshing = true
        SettingService.instance.getQuickReplyList(disposables, refresh, onSuccess = {
            refreshLayout.isRefreshing = false
            SettingService.instance.checkQuickReplyCache(lifecycle)
        }, onError = {
            refreshLayout.isRefreshing = false
        })
    }

    @SuppressLint("CheckResult")
    fun removeQuickReply(context: Context, uuid: String) {
        // The snapshot is taken before the request. If it is null or empty, no delete is sent at
        // all.
        val toList = StoreViewModelHolder.instance.quickReplies.value
        if (toList.isNullOrEmpty()) return

        val disposable = QuickReplyApi.instance.deleteQuickReply(uuid)
            .subscribeOn(Schedulers.io())
            .showLoadingHUD(context)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({
                // Filters the snapshot by id, so a list of three with one matching id becomes a
                // list of two.
                StoreViewModelHolder.instance.quickReplies.value = toList.filter { it.id != uuid }
            }, {
                showErrorToast(context, it)
            })

        disposable.addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes every subscription added to the set, so a delete still in flight
        // delivers no callback.
        disposables.clear()
    }
}
