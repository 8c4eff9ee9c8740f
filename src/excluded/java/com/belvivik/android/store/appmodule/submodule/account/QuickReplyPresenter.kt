/*
 * Loads and deletes quick replies for QuickReplyView, using the quickReplies LiveData in
 * DeviceBoundStore as the shared list that the view observes. Fetches go through SettingService
 * with this presenter's CompositeDisposable. Deletes go through QuickReplyService and then rewrite
 * the cached list, and the fragment's observer turns that change into a UI update. Both fetch and
 * delete subscriptions go into disposables, so destroy cancels requests in flight.
 */
package com.belvivik.android.store.appmodule.submodule.account

import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.network.http.HTTPServiceResponse
import com.belvivik.android.store.network.http.service.QuickReplyService
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.store.other.util.DeviceBoundStore
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import rx.withDefaults
import rx.withLoadingState

class QuickReplyPresenter(private val mView: QuickReplyView) : QuickReplyPresenterApi {

    private val disposables = CompositeDisposable()

    override fun start() {
        // Load the quick reply messages
        fetchQuickReplies()
    }

    override fun destroy() {
        // clear disposes every pending request but, unlike dispose, leaves the container usable if
        // start is called again.
        disposables.clear()
    }

    /**
     * Delete quick reply message
     *
     * @param uuid UUID
     */
    override fun removeQuickReply(uuid: String) {
        val quickReplies = DeviceBoundStore.Instance.quickReplies.value
        // With no cached list there is nothing to remove from, so no request is sent.
        if (quickReplies.isNullOrEmpty()) {
            return
        }
        QuickReplyService.deleteQuickReply(uuid)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // The subscribeOn(mainThread) below this step makes this loading callback run on
                // the main thread, while the earlier subscribeOn(io) keeps the delete request
                // itself on io.
                showLoading(it)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .withDefaults()
            .withLoadingState()
            .subscribe(
                {
                    // quickReplies is the list read before the request, so the store is rebuilt
                    // from that snapshot.
                    onDeleteSuccess(quickReplies, uuid, it)
                },
                {
                    onDeleteError(it)
                }
            ).addTo(disposables)
    }

    /**
     * Load the quick reply message list
     *
     * @param forceRefresh Whether to force an update
     */
    override fun fetchQuickReplies(forceRefresh: Boolean) {
        // The spinner is cleared on both success and error, so it does not stay on after a fetch
        // ends.
        mView.showRefresh(true)
        SettingService.loadQuickReplies(
            disposables, forceRefresh = forceRefresh,
            onSuccess = {
                mView.showRefresh(false)
                SettingService.getQuickReplies(mView.getLifecycles())
            },
            onError = {
                mView.showRefresh(false)
            })
    }

    private fun showLoading(disposable: Disposable) {
        mView.setLoading(true)
    }

    private fun onDeleteSuccess(
        quickReplies: List<QuickReply>,
        uuid: String,
        response: HTTPServiceResponse
    ) {
        // For a cached [a, b, c] and uuid b, the store becomes [a, c]; this runs on the main
        // thread because of observeOn, as LiveData's value setter requires, and it notifies the
        // fragment's observer.
        mView.setLoading(false)
        // Drop the deleted reply from the cached list
        DeviceBoundStore.Instance.quickReplies.value = quickReplies.filter { it.id != uuid }
    }

    private fun onDeleteError(throwable: Throwable) {
        // Loading is cleared before the error is shown, and the cached list is left unchanged.
        mView.setLoading(false)
        mView.showError(throwable)
    }
}
