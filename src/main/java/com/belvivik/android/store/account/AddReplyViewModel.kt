package com.belvivik.android.store.account

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.QuickReplyApi
import com.belvivik.android.store.network.http.service.UploadService
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class AddReplyViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * Streams the file as raw octet-stream, read off the main thread, to the URL from the name
     * lookup. On success onResult gets the lookup result, not the upload response. On failure only
     * a toast is shown.
     */
    private fun uploadFile(context: Context, faceUploadResult: FaceUploadResult, filePath: String, onResult: (FaceUploadResult) -> Unit) {
        val requestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), File(filePath))
        UploadService.instance.uploadFile(faceUploadResult.uploadUrl, requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .subscribe({
                    onResult(faceUploadResult)
            }, {
                showErrorToast(context, it)
            }).addToComposite(disposables)
    }

    /**
     * Two steps: look up by file name to get an upload URL, then upload the file. The first HUD is
     * dismissed as the lookup ends, while the upload shows its own.
     */
    fun uploadFileName(
        context: Context,
        fileName: String,
        filePath: String,
        onResult: (FaceUploadResult) -> Unit
    ) {
        QuickReplyApi.instance.createQuickReply(fileName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .checkError()
            .extractData()
            .subscribe({
                uploadFile(context, it, filePath, onResult)
            }, {
                showErrorToast(context, it)
            }).addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any request still running, so no callback fires after the ViewModel is gone.
        disposables.clear()
    }

    companion object
}
