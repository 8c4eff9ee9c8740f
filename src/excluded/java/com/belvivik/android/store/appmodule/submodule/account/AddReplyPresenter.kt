/*
 * Uploads a recorded quick reply and then refreshes settings. uploadReply fetches an upload
 * target, keeps it in uploadUrlInfo and hands its URL to uploadFile. Once the file is sent,
 * uploadRecordFile copies the chosen recording locally under the target's uuid, and the settings
 * refresh then moves the view to the quick reply screen. All subscriptions go into disposables,
 * which onDestroy clears.
 */
package com.belvivik.android.store.appmodule.submodule.account

import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.model.bean.UploadURLInfo
import com.belvivik.android.store.network.http.service.CommonService
import com.belvivik.android.store.network.http.service.QuickReplyService
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.wuuklib.util.UtilFile
import helpers.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import rxutils.checkResponse
import rxutils.handleError
import rxutils.mapData
import java.io.File

class AddReplyPresenter(val mView: ReplyView) : ReplyPresenter {
    private val disposables: CompositeDisposable = CompositeDisposable()
    override fun onStart() {
    }

    override fun onDestroy() {
        // clear disposes pending requests but keeps the container usable, so the presenter can
        // subscribe again afterwards.
        disposables.clear()
    }

    override fun uploadReply(name: String, path: String) {
        QuickReplyService.requestUploadUrl(name)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                mView.showLoading(true)
                uploadUrlInfo = null
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .mapData()
            .handleError()
            .subscribe({
                uploadUrlInfo = it
                uploadFile(it.uploadUrl, path)
            }, { e ->
                mView.showError(e)
            })
            .addTo(disposables)
    }

    private fun uploadFile(url: String, path: String) {
        val body = RequestBody.Companion.create("application/octet-stream".toMediaTypeOrNull(), File(path))
        CommonService.upload(url, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs before the refresh and copies the recording only when uploadReply has set
                // uploadUrlInfo.
                uploadRecordFile()
                SettingService.refreshSettings(disposables, showLoading = false, onSuccess = {
                    mView.showLoading(false)
                    mView.gotoQuickReply()
                }, onError = {
                    ToastUtils.t("Upload file failed")
                    mView.showLoading(false)
                })
            }, {
                mView.showError(it)
            }).addTo(disposables)
    }

    private var uploadUrlInfo: UploadURLInfo? = null
    private fun uploadRecordFile() {
        // True only when the selected tone is the first item. With no selection, firstOrNull gives
        // null, indexOf returns -1 and the value is false.
        val selectedIndex =
            mView.getAdapter().data.firstOrNull { item -> (item as ToneItem).isSelected }.let {
                (mView.getAdapter().data.indexOf(it) == 0)
            }
        uploadUrlInfo?.let {
            UtilFile.copyFile(
                from = File(mView.getRecordFilePath(selectedIndex)),
                to = File("${UtilFile.getDirPath(type = "reply")}/${it.uuid}.wav")
            )
        }
    }

    companion object

}
