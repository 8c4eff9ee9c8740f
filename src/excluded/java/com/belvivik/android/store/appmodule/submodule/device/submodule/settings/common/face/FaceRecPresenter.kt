package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import rx.applyRequestRules
import rx.handleError
import utils.addTo

/**
 * Presenter for Face Recognition main screen
 */
class FaceRecPresenter(private val sn: String, private val mView: FaceRecView) : FaceRecContract {

    private val disposables = CompositeDisposable()

    /**
     * Loads the Face Recognition data
     */
    override fun load() {
        // Both fetches start at once and may finish in either order.
        fetchFaceRecData(sn, true, true) // unlabeled
        fetchFaceRecData(sn, true, false) // labeled
        // This runs right after both fetches start, not after they complete.
        resetViewModel()
    }

    /**
     * Marks the privacy policy as read on the account
     */
    override fun savePolicyRead() {
        // The flag is sent as the string "true".
        UserService
                .updateUser(mapOf("policy_read" to "true"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .applyRequestRules()
                .handleError()
                .subscribe {
                    // The local user changes only after a successful update, and only if there is
                    // a current user.
                    User.current?.policyRead = true
                }
                .addTo(disposables)
    }

    /**
     * Resets the state of the view model
     */
    fun resetViewModel() {
        mView.faceRecViewMode.reset()
    }

    /**
     * Fetch data of Face Recognition; the refresh indicator is only shown when the cache is not used
     */
    fun fetchFaceRecData(sn: String,
                         useCache: Boolean,
                         unlabeled: Boolean?) {
        // The refresh indicator is only touched when the cache is skipped. Errors are shown either
        // way.
        mView.faceRecViewMode.fetchFaceRecData(sn, useCache, unlabeled, onSuccess = {
            if (!useCache) mView.showRefresh(false)
        }, onError = {
            if (!useCache) mView.showRefresh(false)
            mView.showError(it)
        }, onStart = {
            if (!useCache) mView.showRefresh(true)
        })
    }

    override fun detach() {
        disposables.clear()
    }

}
