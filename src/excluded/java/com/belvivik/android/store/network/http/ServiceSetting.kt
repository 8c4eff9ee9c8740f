package com.belvivik.android.store.network.http

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import api.DeviceService
import api.PublicService
import api.QuickReplyService
import com.belvivik.android.wuuklib.util.UtilFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.checkError
import network.collectError
import network.extractData
import okhttp3.ResponseBody
import store.StoreManager
import store.globalCompositeDisposable
import ui.BaseView
import utils.Logger
import utils.addDisposable
import utils.attemptGetResponseBody
import java.io.File

object ServiceSetting {

    /**
     * downloads and saves the Wav (quick reply) files of the cached quick reply list that are not stored yet
     * @param lifeCycle : if set, the download is launched in its coroutine scope, else it is started directly
     */
    fun checkQuickReplyCache (lifeCycle: Lifecycle?) {

        // If no list is cached yet, nothing is downloaded here.
        StoreManager.quickReplyList().value?.let { quickReplyList ->

            quickReplyList.forEach { android ->
                val fileName = "${UtilFile.getDirectoryPath(folderName = "reply")}/${android.id}.wav"

                if (! File(fileName).exists()) {
                    lifeCycle?.also {
                        it.coroutineScope.launch(Dispatchers.IO) {
                            downloadFile(android.downloadUrl, fileName)
                        }
                    } ?: run {
                        downloadFile(android.downloadUrl, fileName)
                    }

                    Logger.log("ServiceSetting", "------checkQuickReply $fileName not exists $lifeCycle")
                } else {
                    Logger.log("ServiceSetting", "------checkQuickReply $fileName exists ${File(fileName).length()}")
                }
            }
        }
    }

    /**
     * Downloads Files according to a given url and saves them at a given path
     */
    fun downloadFile(url: String, filePath: String) {
        // With observeOn on io, the body is written to the file off the main thread.
        addDisposable(
            PublicService
                .download(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .attemptGetResponseBody()
                .subscribe {
                    saveResponseBodyToFile(filePath, it)
                }, globalCompositeDisposable())
    }

    /**
     * saves a given Body into a certain location
     *
     * @param filePath : whole path to the given location
     * @param body : Data to save as a ResponseBody
     */
    private fun saveResponseBodyToFile(filePath: String, body: ResponseBody) {
        UtilFile.writeResponseBodyToFile(body, filePath)
    }

    /**
     * Loads the list of available QuickReplies and stores it, unless the stored list may be used
     */
    fun getQuickReplyList(
        compositeDisposable: CompositeDisposable,
        view: BaseView<*>? = null,
        useCache: Boolean = true,
        onSuccess: () -> Unit = {},
        onError: (Throwable) -> Unit = {}) {

        val value = StoreManager.quickReplyList().value

        // An empty cached list counts as missing and is fetched again; useCache = false always
        // fetches.
        if (useCache && value != null && value.isNotEmpty()) {
            onSuccess()
        } else {

            addDisposable(
                QuickReplyService
                    .fetchQuickReplyList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .checkError()
                    .extractData()
                    .collectError()
                    .subscribe({
                        // The list is stored before onSuccess so the callback reads the new list.
                        StoreManager.quickReplyList().value = it

                        onSuccess()

                    }, {
                        view?.showThrowableError(it)

                        onError(it)

                    }),
                compositeDisposable
            )
        }
    }

    /**
     * Sends new settings for the device with serial sn, reporting progress and result to the
     * optional view and callbacks.
     */
    fun updateDoorbellSettings(
        sn: String,
        parameters: Map<String, String>,
        compositeDisposable: CompositeDisposable,
        view: BaseView<*>? = null,
        onSuccess: () -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: () -> Unit = {}
    ) {
        addDisposable(
            DeviceService
                .updateSettings(sn, parameters)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread of the subscribeOn below it, the main
                    // thread, so onPreFetch and the loading indicator run there, while the request
                    // itself still runs on io.
                    onPreFetch()

                    view?.setLoadingIndicator(true)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe({

                    // The indicator is cleared on both success and error, so it never stays on
                    // after the request ends.
                    view?.setLoadingIndicator(false)

                    onSuccess()

                }, {
                    view?.setLoadingIndicator(false)

                    onError(it)
                }), compositeDisposable

        )
    }

}
