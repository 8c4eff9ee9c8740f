/*
 * Wraps quick-reply and device-setting network calls in callback-style functions built on RxJava
 * chains that subscribe on the IO scheduler. The shared StoreViewModelHolder.quickReplies value
 * links them: getQuickReplyList fills it, and checkQuickReplyCache walks it to download any reply
 * audio missing from the cache directory. Downloads are held in globalDisposables, while list and
 * settings requests join the caller's CompositeDisposable.
 */
package com.belvivik.android.store.network.http.service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.writeToFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

object SettingService {
    // The form some callers use
    val instance get() = this

    /**
     * 快捷回复音频下载(提前下载缓存)
     */
    fun checkQuickReplyCache(lifecycle: Lifecycle?) {
        // A null list means nothing is loaded yet, so no download starts.
        val replies = StoreViewModelHolder.quickReplies.value
        if (replies != null) {
            for (reply in replies) {
                // Reply id 7 maps to the reply cache subdirectory plus "/7.wav"; any existing file
                // there, whatever its content, counts as cached.
                val filePath = UtilFile.getCacheSubdir(type = "reply") + "/" + reply.id + ".wav"
                if (!File(filePath).exists()) {
                    // With a lifecycle, the download starts inside a coroutine tied to it; without
                    // one, it starts on the calling thread, though the request still subscribes on
                    // IO.
                    if (lifecycle != null) {
                        lifecycle.coroutineScope.launch(Dispatchers.IO) {
                            downloadQuickReply(reply.downloadUrl, filePath)
                        }
                    } else {
                        downloadQuickReply(reply.downloadUrl, filePath)
                    }
                }
            }
        }
    }

    /**
     * 快捷回复下载请求逻辑
     */
    private fun downloadQuickReply(url: String, filePath: String) {
        // The file is written only for a successful response with a non-null body; otherwise
        // nothing is written.
        val disposable = UrlApi.fetchUrl(url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                val body = it.body()
                if (it.isSuccessful && body != null) {
                    body.writeToFile(filePath)
                }
            }
        // Not tied to any caller's container, so closing a screen does not cancel the download.
        disposable.addToComposite(globalDisposables)
    }

    /**
     * 获取快捷回复列表
     */
    fun getQuickReplyList(
        compositeDisposable: CompositeDisposable,
        cache: Boolean,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // 取本地存储的
        val quickReplies = StoreViewModelHolder.quickReplies.value
        // Cached success needs cache true and a non-empty stored list; an empty list still
        // triggers a fetch.
        if (cache && quickReplies != null && quickReplies.isNotEmpty()) {
            onSuccess()
            return
        }

        QuickReplyApi.fetchQuickReplies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // Storing the list here lets later cached calls and checkQuickReplyCache reuse it.
                StoreViewModelHolder.quickReplies.value = it
                onSuccess()
            }, {
                onError(it)
            })
            .addToComposite(compositeDisposable)
    }

    /**
     * Sends parameters as a settings update for device sn; response data is ignored and every
     * callback defaults to a no-op.
     */
    fun updateDoorbellSettings(
        sn: String,
        parameters: Map<String, Any>,
        compositeDisposable: CompositeDisposable,
        onSuccess: () -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: () -> Unit = {}
    ) {
        // Because the main-thread subscribeOn comes after doOnSubscribe, onPreFetch runs on the
        // main thread while the request subscribes on IO.
        DeviceApi.updateSettings(sn, parameters)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                onSuccess()
            }, {
                onError(it)
            })
            .addToComposite(compositeDisposable)
    }
}
