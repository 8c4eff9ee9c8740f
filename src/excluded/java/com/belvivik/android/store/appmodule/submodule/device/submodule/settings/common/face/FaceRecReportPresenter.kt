/*
 * Drives a face report screen. Deletion goes through the view's faceRecViewModel with three
 * callbacks, while renaming calls FaceService directly and keeps its subscription in a
 * CompositeDisposable. Both paths set the view's loading state, then finish with a toast and
 * completeActionFace, or with showError on failure.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.network.http.service.FaceService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import rx.ioThread
import rx.mainThread
import util.addTo

class FaceRecReportPresenter(private val mView: FaceRecReportView, private val sn: String, private val face: FaceImageInfo): FaceRecReportContract {

    private val disposables = CompositeDisposable()

    override fun start() {

    }

    /**
     * Clearing cancels only the rename request, because deletion runs inside the view model and is
     * not added here.
     */
    override fun detach() {
        disposables.clear()
    }

    /**
     * The callbacks mark loading at the start, end it with completion and a toast on success, and
     * end it with showError on failure.
     */
    override fun deleteFaceImage(faceID: String) {
        mView.faceRecViewModel.removeFace(sn, faceID ,{
            mView.setLoading(true)
        },{
            mView.setLoading(false)
            mView.completeActionFace()
            ToastUtils.t("Remove Success")
        },{
            mView.setLoading(false)
            mView.showError(it)
        })
    }

    override fun updateFace(faceName: String?) {
        // A null name returns before any request or loading change.
        if(faceName == null) return
        // The target is the face given to the constructor, so each presenter renames one fixed ID;
        // success passes true to completeActionFace, while deletion passes nothing.
        FaceService.updateFaceTag(sn, face.faceID, faceName)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { mView.setLoading(true) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .mainThread()
                .ioThread()
                .subscribe({
                    mView.setLoading(false)
                    ToastUtils.t("update Success")
                    mView.completeActionFace(true)
                }, {
                    mView.setLoading(false)
                    mView.showError(it)
                })
                .addTo(disposables)
    }

    companion object

}
