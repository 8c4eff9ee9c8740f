/*
 * Keeps face-recognition lists, the tag list and the selected sn and face id for one device
 * screen, and loads and changes them through FaceService. Each request follows the same path: it
 * subscribes on the io scheduler, runs onPreFetch when subscribed, checks the response and passes
 * the result or error back on the main thread. Results go through the synchronized setters, which
 * skip values equal to what the holder already has. Every subscription is added to one
 * CompositeDisposable, which is cleared in onCleared.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.t_2
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.constants.AppConstants.PaginationDataType
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.network.http.service.FaceService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import rxutils.checkResponse
import rxutils.sThread
import rxutils.unwrapData

class FaceRecViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Collects every request subscription so that onCleared can stop the pending callbacks once
     * the ViewModel is cleared.
     */
    val disposables = CompositeDisposable()

    private val labeledFaces = t_2<List<FaceRecInfo>>()

    private val unlabeledFaces = t_2<List<FaceRecInfo>>()

    private val allTags = t_2<List<*>>()

    val getAllTags: LiveData<List<*>>
        get() = allTags

    fun fetchAllTags(
            onSuccess: () -> Unit = {},
            onPreFetch: () -> Unit = {},
            onError: (Throwable) -> Unit = {}
    ) {
        // Tags are loaded only once: if a non-empty list is already held, no request is made and
        // no callback runs, not even onSuccess.
        if (allTags.e()?.isNotEmpty() == true) {
            return
        }

        // The mainThread subscribeOn after doOnSubscribe makes onPreFetch run on the main thread,
        // while the request itself is subscribed on io.
        val disposable = FaceService.getAllTags()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPreFetch() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .unwrapData()
                .sThread()
                .subscribe({ response ->
                    setAllTags(response)
                    onSuccess()
                }, { e ->
                    onError(e)
                })
        disposable.addTo(disposables)
    }

    fun updateFaceTags(
            sn: String,
            unlabeledFace: Boolean,
            tags: List<*>?,
            onPreFetch: () -> Unit,
            onSuccess: () -> Unit,
            onError: (Throwable) -> Unit
    ) {
        // With null tags the method returns without calling any callback.
        if (tags == null) {
            return
        }

        val disposable = FaceService.updateFaceTags(sn, tags)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPreFetch() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .sThread()
                .subscribe({
                    onSuccess()
                    // Reloads with useCache false and the default Refresh type, so the held list
                    // is replaced by the first page instead of being served from cache.
                    fetchFaceRecData(sn, false, unlabeledFace)
                }, { e ->
                    onError(e)
                })
        disposable.addTo(disposables)
    }

    private val selectedFaceId = t_2<String>()

    val getLabeledFaces: LiveData<List<FaceRecInfo>>
        get() = labeledFaces

    val getUnlabeledFaces: LiveData<List<FaceRecInfo>>
        get() = unlabeledFaces

    private val selectedSn = t_2<String>()

    /**
     * Comparing with == uses List equality, so an equal list is dropped and observers see no
     * repeated value; the same guard is used by all setters below.
     */
    @Synchronized
    fun setAllTags(values: List<*>) {
        if (values == allTags.e()) {
            return
        }
        allTags.n(values)
    }

    @Synchronized
    fun setLabeledFaces(values: List<FaceRecInfo>) {
        if (values == labeledFaces.e()) {
            return
        }
        labeledFaces.n(values)
    }

    @Synchronized
    fun setUnlabeledFaces(values: List<FaceRecInfo>) {
        if (values == unlabeledFaces.e()) {
            return
        }

        unlabeledFaces.n(values)
    }

    @Synchronized
    fun setSelectedSn(value: String?) {
        // Null is ignored here, so these selection setters cannot clear the selection.
        if (value == null || value == selectedSn.e()) {
            return
        }

        selectedSn.n(value)
    }

    val getSelectedSn: LiveData<String>
        get() = selectedSn

    @Synchronized
    fun setSelectedFaceId(value: String?) {
        if (value == null || value == selectedFaceId.e()) {
            return
        }

        selectedFaceId.n(value)
    }

    val getSelectedFaceId: LiveData<String>
        get() = selectedFaceId

    fun fetchFaceRecData(
            snNew: String,
            useCache: Boolean,
            unlabeledFace: Boolean? = true,
            lastId: Long? = null,
            type: PaginationDataType = PaginationDataType.Refresh,
            onSuccess: (List<FaceRecInfo>) -> Unit = {},
            onError: (Throwable) -> Unit = {},
            onPreFetch: () -> Unit = {}
    ) {

        // True picks labeledFaces; false or null picks unlabeledFaces.
        val faceRecData = if (unlabeledFace == true) labeledFaces else unlabeledFaces

        // A refresh may be answered from the cached list when allowed
        if (faceRecData.e()?.isNotEmpty() == true && useCache && type == PaginationDataType.Refresh) {
            // Both callbacks run at once on the calling thread and no request is made.
            onPreFetch()
            onSuccess(faceRecData.e()!!)
            return
        }

        // True asks for "labeled", false for "unlabeled", and null passes no status string.
        val status = when (unlabeledFace) {
            null -> null
            true -> "labeled"
            false -> "unlabeled"
        }

        // Asks for pages of 10 items, with lastId marking where the next page starts.
        val disposable = FaceService.getFaceRecData(snNew, status, 10, lastId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPreFetch() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .unwrapData()
                .sThread()
                .subscribe({ response ->
                    when (unlabeledFace) {
                        // No branch matches a null unlabeledFace, so nothing is stored, but
                        // onSuccess still receives the page.
                        true -> {
                            if (type == PaginationDataType.Refresh) {
                                setLabeledFaces(response)
                            } else {
                                // When loading more pages, the page is appended and distinctBy
                                // keeps the first item for each profileID. For example, held
                                // [A(p1), B(p2)] plus page [B2(p2), C(p3)] gives [A, B, C].
                                val values = labeledFaces.e()?.plus(response)
                                        ?.distinctBy {
                                            it.profileID
                                        }
                                // If no list is held yet, the appended page is not stored.
                                if (values != null) {
                                    setLabeledFaces(values)
                                }
                            }
                        }
                        false -> {
                            if (type == PaginationDataType.Refresh) {
                                setUnlabeledFaces(response)
                            } else {
                                val values = unlabeledFaces.e()?.plus(response)
                                        ?.distinctBy {
                                            it.profileID
                                        }
                                if (values != null) {
                                    setUnlabeledFaces(values)
                                }
                            }
                        }
                    }
                    // onSuccess gets only the page just loaded, not the merged list.
                    onSuccess(response)
                }, { e ->
                    onError(e)
                })
        disposable.addTo(disposables)
    }

    // handle deletion

    fun removeFace(
            sn: String,
            faceID: String,
            onPreFetch: () -> Unit,
            onSuccess: () -> Unit,
            onError: (Throwable) -> Unit
    ) {
        val disposable = FaceService.removeFace(sn, faceID)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPreFetch() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .sThread()
                .subscribe({
                    onSuccess()
                    // The held face lists are not changed here; callers must reload to see the
                    // removal.
                    ToastUtils.t("remove Success")
                }, { e ->
                    onError(e)
                })
        disposable.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes all pending requests but leaves the container usable.
        disposables.clear()
    }

    companion object
}
