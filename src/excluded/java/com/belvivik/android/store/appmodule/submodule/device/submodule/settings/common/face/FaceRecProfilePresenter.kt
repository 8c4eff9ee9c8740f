/*
 * Drives a face profile screen for the device `sn`. It requests an upload URL, uploads a local PNG
 * to it, then creates or updates a profile through FaceService, and removes profiles through the
 * view's faceRecViewMode. Upload state lives in uploadUrlInfo and destination. Add and update
 * attach the key and bucket only when both are set, so the upload started by requestUploadUrl must
 * finish first for an image to be included. Every Rx subscription joins disposables, which
 * onDestroy clears.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.bean.UploadURLInfo
import com.belvivik.android.store.network.http.HTTPServiceResponse
import com.belvivik.android.store.network.http.service.CommonService
import com.belvivik.android.store.network.http.service.FaceService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import rxutil.checkResponse
import rxutil.extractData
import rxutil.withDefaults
import util.addTo

class FaceRecProfilePresenter(private val mView: FaceRecProfileView, private val sn: String, private val editMode: Boolean) : FaceRecProfileContract {
    /**
     * Collects every request started here so onDestroy can dispose them all at once; clear also
     * leaves the container usable for later requests.
     */
    private val disposables = CompositeDisposable()

    // upload url info
    var uploadUrlInfo: UploadURLInfo? = null
    // upload image destination
    var destination: String? = null

    private fun showAddLoading(disposable: Disposable) {
        mView.showLoading(true)
    }

    private fun onAddSuccess(it: HTTPServiceResponse) {
        mView.showLoading(false)
        mView.completeAction(FaceRecProfileFragment.ActionType.Create)
        ToastUtils.t("Add Success")
    }

    private fun onAddError(it: Throwable) {
        mView.showLoading(false)
        mView.handleError(it)
    }

    /**
     * Resets destination before the new upload starts, so while this upload is pending or after it
     * fails, add and update send no image key.
     */
    private fun onUploadUrlReceived(path: String, it: UploadURLInfo) {
        uploadUrlInfo = it
        destination = null
        uploadImage(path, it.uploadUrl)
    }

    private fun onUploadUrlError(it: Throwable) {
        mView.handleError(it)
    }

    private fun showUpdateLoading(disposable: Disposable) {
        mView.showLoading(true)
    }

    private fun onUpdateSuccess(it: HTTPServiceResponse) {
        mView.showLoading(false)
        mView.completeAction(FaceRecProfileFragment.ActionType.Update)
    }

    private fun onUpdateError(it: Throwable) {
        mView.showLoading(false)
        mView.handleError(it)
    }

    /**
     * A non-null destination is what lets add and update include the image key; the response body
     * is not read.
     */
    private fun onUploadCompleted(dest: String, body: ResponseBody) {
        destination = dest
    }

    override fun onStart() {
    }

    override fun onDestroy() {
        disposables.clear()
    }

    override fun removeFaceProfile(profileID: String) {
        // Removal is delegated to the view's faceRecViewMode, whose three lambdas show loading,
        // finish with ActionType.Remove, or hide loading and report the error.
        mView.faceRecViewMode.removeFaceProfiles(sn, editMode, listOf(profileID),
                {
                    mView.showLoading(true)
                },
                {
                    mView.showLoading(false)
                    mView.completeAction(FaceRecProfileFragment.ActionType.Remove)
                },
                {
                    mView.showLoading(false)
                    mView.handleError(it)
                })
    }


    override fun addFaceProfile(faceID: String, name: String, tags: List<String>) {
        // image info is only sent once an upload has completed
        val uploadInfo = this.uploadUrlInfo
        val imageInfo = if (destination == null || uploadInfo == null) mapOf()
                else mapOf("s3_key" to uploadInfo.key, "s3_bucket" to uploadInfo.bucket)

        // doOnSubscribe sits below subscribeOn(io) but above subscribeOn(mainThread), so in RxJava
        // it runs on the main thread, where showLoading can touch the view. The request itself
        // still runs on io, because the subscribeOn nearest the source takes effect.
        val disposable = FaceService.addFaceProfile(sn, faceID, name, tags, imageInfo)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showAddLoading(it) }

                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())

                .checkResponse()
                .withDefaults()
                .subscribe(
                        { onAddSuccess(it) },
                        { onAddError(it) }
                )
        disposable.addTo(disposables)
    }

    /**
     * Only fetches the URL here; the file at path is uploaded later, from onUploadUrlReceived.
     */
    override fun requestUploadUrl(path: String, profileID: String?) {
        val disposable = FaceService.getUploadUrl(sn, profileID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .extractData()
                .withDefaults()
                .subscribe(
                        { onUploadUrlReceived(path, it) },
                        { onUploadUrlError(it) }
                )
        disposable.addTo(disposables)
    }

    override fun updateFaceProfile(profile: FaceRecInfo) {
        // image info is only sent once an upload has completed
        val uploadInfo = this.uploadUrlInfo
        val imageInfo = if (destination == null || uploadInfo == null) mapOf()
            else mapOf("s3_key" to uploadInfo.key, "s3_bucket" to uploadInfo.bucket)
        // profileID is asserted non-null, so a profile without an ID throws before any request;
        // threading works as in addFaceProfile.
        val disposable = FaceService.updateFaceProfile(sn, profile.profileID!!, profile.name, profile.tags,imageInfo)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showUpdateLoading(it) }

                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())

                .checkResponse()
                .withDefaults()
                .subscribe(
                        { onUpdateSuccess(it) },
                        { onUpdateError(it) }
                )
        disposable.addTo(disposables)
    }

    private fun uploadImage(path: String, url: String) {
        // Reads the whole file into memory on the calling thread, before the Rx chain starts, and
        // labels it image/png whatever its format. A read failure throws from this call rather
        // than going to handleError.
        val requestFile = RequestBody.create("image/png".toMediaTypeOrNull(),
                File(path).readBytes())
        val disposable = CommonService.uploadFile(url, requestFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onUploadCompleted(url, it) },
                        { mView.handleError(it) }
                )
        disposable.addTo(disposables)
    }

    companion object {
    }
}
