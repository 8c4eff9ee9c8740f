/*
 * Loads and deletes the face images of one profile on one device for a history view.
 * fetchFaceImages either replays the last loaded list or fetches a fresh one from FaceService,
 * keeping it in images and toggling the loading indicator around the request. deleteFaceImage goes
 * through the view's view model. Subscriptions collect in disposables, so detach must be called
 * when the view goes away.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.network.http.service.FaceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import rx.applyRequestRules
import rx.applyResponseRules
import rx.handleError
import utils.addTo

/**
 * Presenter of Face Recognition history screen
 */
class FaceRecHistoryPresenter(
        private val mView: HistoryView,
        private val sn: String,
        private val profileID: String
) : FaceRecHistoryContract {

    private val disposables = CompositeDisposable()

    /**
     * Last successfully loaded list; it stays null until the first fetch succeeds.
     */
    private var images: List<FaceImageInfo>? = null

    /**
     * This is a getter, so each access builds a new request. showLoading(true) runs on the main
     * thread when subscribed, while the fetch itself runs on io.
     */
    private val history: Single<List<FaceImageInfo>>
        get() = FaceService
                .fetchImages(sn, profileID, 10)
        .subscribeOn(Schedulers.io())
        .doOnSubscribe { mView.showLoading(true) }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())

    override fun fetchFaceImages(useCache: Boolean) {
        // An empty cached list counts as no cache and triggers a fresh fetch.
        if (useCache && !images.isNullOrEmpty()) {
            mView.updateList(images!!)
        } else {
            history
                    .applyRequestRules()
                    .applyResponseRules()
                    .handleError()
                    .subscribe({
                        mView.showLoading(false)
                        images = it
                        mView.updateList(it)

                        // A non-blank pending event in DeviceBoundStore is cleared after a
                        // successful load.
                        if (!DeviceBoundStore.eventLiveData.value.isNullOrBlank())
                            DeviceBoundStore.eventLiveData.value = null
                    },{
                        mView.showLoading(false)
                    })
                    .addTo(disposables)
        }
    }

    override fun deleteFaceImage(faceID: String) {
        mView.faceRecViewModel.removeFace(sn, faceID, {
            mView.showLoading(true)
        }, {
            mView.showLoading(false)
            mView.completeRemove(faceID)
        }, {
            mView.showLoading(false)
            mView.showError(it)
        })
    }

    override fun reload() {
        fetchFaceImages()
    }

    override fun detach() {
        disposables.clear()
    }

}
