/*
 * Loads face-recognition profiles for a device serial into separate labeled and unlabeled lists,
 * keeps a shared list of face tags, and deletes profiles or single face images through
 * FaceProfileApi. Each request is subscribed on the io scheduler and delivers on the main thread.
 * It passes through checkError, plus extractData where data is needed, and is registered in a
 * CompositeDisposable that onCleared empties. Results reach MutableLiveData fields through
 * synchronized setters that skip equal values, and read-only LiveData getters expose them.
 * Removing profiles triggers a fresh first-page fetch of the matching list.
 */
package com.belvivik.android.store.devices.settings.face

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.constants.AppConstants
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.FaceProfileApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FaceRecViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds every live subscription so that onCleared can cancel requests still in flight.
     */
    private val disposables = CompositeDisposable()
    private val labeledFaces = MutableLiveData<List<FaceRecInfo>>()
    private val unlabeledFaces = MutableLiveData<List<FaceRecInfo>>()

    private val allFaceTags = MutableLiveData<List<String>>()

    /**
     * These filters change only through the setters below, which ignore null and repeated values.
     */
    private val snFilter = MutableLiveData<String>()
    private val faceIdFilter = MutableLiveData<String>()

    fun fetchFaceRecData(
        snNew: String,
        autoUpdate: Boolean,
        label: Boolean? = true,
        afterProfileID: Long? = null,
        type: AppConstants.PaginationDataType = AppConstants.PaginationDataType.Refresh,
        onSuccess: (newData: List<FaceRecInfo>) -> Unit = { _ -> },
        onError: (error: Throwable) -> Unit = { _ -> },
        onPreFetch: () -> Unit = {},
        onFinally: () -> Unit = {}
    ) {
        // Serve the cached list when allowed and the first page is requested
        val cachedData = if (label == true) labeledFaces.value else unlabeledFaces.value
        // Example: with autoUpdate true, type Refresh and three cached labeled faces, onPreFetch
        // and then onSuccess get those three and no request is made. onFinally is not called on
        // this path.
        if (!cachedData.isNullOrEmpty() && autoUpdate && type == AppConstants.PaginationDataType.Refresh) {
            onPreFetch()
            onSuccess(cachedData)
            return
        }

        // A null label sends no label filter, and the null branch below then stores nothing.
        val hasLabelString = when (label) {
            true -> "labeled"
            false -> "unlabeled"
            else -> null
        }

        // Pages hold 10 profiles, and afterProfileID is the cursor for the next page. Because the
        // io subscribeOn is closest to the source, the request runs on io, while doOnSubscribe
        // runs on the main thread, so onPreFetch may touch the UI.
        val disposable = FaceProfileApi.getFaceProfiles(
            snNew,
            hasLabelString,
            10,
            afterProfileID
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .doFinally { onFinally() }
            .subscribe({
                when (label) {
                    true -> {
                        if (type == AppConstants.PaginationDataType.Refresh) {
                            setLabeledFaces(it)
                        } else {
                            // Load-more appends the page and keeps the first entry for each
                            // profileID. With cached [A,B] and page [B,C], the result is [A,B,C].
                            // If nothing is cached yet, the page is not stored.
                            labeledFaces.value?.plus(it)?.distinctBy { faces -> faces.profileID }
                                ?.let { merged -> setLabeledFaces(merged) }
                        }
                    }
                    false -> {
                        if (type == AppConstants.PaginationDataType.Refresh) {
                            setUnlabeledFaces(it)
                        } else {
                            unlabeledFaces.value?.plus(it)?.distinctBy { faces -> faces.profileID }
                                ?.let { merged -> setUnlabeledFaces(merged) }
                        }
                    }
                    null -> {}
                }
                // Callers receive only the newly fetched page, not the merged list.
                onSuccess(it)
            }, {
                onError(it)
            })
        disposable.addToComposite(disposables)
    }

    fun fetchFaceAllTags(
        onSuccess: () -> Unit = {},
        onPreFetch: () -> Unit = {},
        onError: (error: Throwable) -> Unit = { _ -> }) {

        // Tags are fetched only once while the list is non-empty, and an empty result allows a
        // later retry.
        if (!allFaceTags.value.isNullOrEmpty()) {
            return
        }
        val disposable = FaceProfileApi.getFaceTags()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({
                setAllFaceTags(it)
                onSuccess()
            }, {
                onError(it)
            })
        disposable.addToComposite(disposables)
    }

    fun removeFaceProfile(
        sn: String,
        label: Boolean,
        profileIDs: List<String>?,
        context: Context,
        onPreFetch: () -> Unit = {},
        onSuccess: () -> Unit = {},
        onError: (error: Throwable) -> Unit = { _ -> }) {

        // A null list returns silently, and no callback runs.
        if (profileIDs == null) {
            return
        }

        val disposable = FaceProfileApi.deleteProfiles(sn, profileIDs)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .checkError()
            .subscribe({
                onSuccess()
                // autoUpdate false bypasses the cache, so the first page of the affected list is
                // reloaded and replaces the stored one.
                fetchFaceRecData(sn, autoUpdate = false, label = label)
            }, {
                onError(it)
            })
        disposable.addToComposite(disposables)
    }

    @Synchronized
    fun setFaceIdFilter(faceId: String?) {
        // Null is ignored, so these setters cannot clear a filter.
        if (faceId != null && faceId != faceIdFilter.value) {
            faceIdFilter.value = faceId
        }
    }

    @Synchronized
    fun setSnFilter(sn: String?) {
        if (sn != null && sn != snFilter.value) {
            snFilter.value = sn
        }
    }

    @Synchronized
    fun setLabeledFaces(labeled: List<FaceRecInfo>?) {
        // Equal lists are not reassigned, so observers are not notified again for unchanged
        // content. The value setter needs the main thread, which the subscribe callbacks provide.
        if (labeled != labeledFaces.value) {
            labeledFaces.value = labeled
        }
    }

    @Synchronized
    fun setUnlabeledFaces(unlabeled: List<FaceRecInfo>?) {
        if (unlabeled != unlabeledFaces.value) {
            unlabeledFaces.value = unlabeled
        }
    }

    @Synchronized
    fun setAllFaceTags(tags: List<String>?) {
        if (tags != allFaceTags.value) {
            allFaceTags.value = tags
        }
    }

    fun deleteFaceImage(
        sn: String,
        faceID: String,
        onPreFetch: () -> Unit = {},
        context: Context,
        onSuccess: () -> Unit,
        onError: (error: Throwable) -> Unit = { _ -> }
    ) {
        val disposable = FaceProfileApi.deleteFace(sn, faceID)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .checkError()
            .subscribe({
                onSuccess()
                // Unlike removeFaceProfile, this does not refresh the cached face lists.
                ToastUtils.showShort("remove Success")
            }, {
                onError(it)
            })
        disposable.addToComposite(disposables)
    }

    fun getAllFaceTags(): LiveData<List<String>> = allFaceTags

    fun getLabeledFaces(): LiveData<List<FaceRecInfo>> = labeledFaces
    fun getUnlabeledFaces(): LiveData<List<FaceRecInfo>> = unlabeledFaces

    fun getFaceIdFilter(): LiveData<String> = faceIdFilter
    fun getSnFilter(): LiveData<String> = snFilter

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes pending requests, so no callbacks run after the view model is gone.
        disposables.clear()
    }
}
