/*
 * Downloads one event's video into its cache file by racing two sources, the cloud service and the
 * device over P2P, and reports every state change to a listener. start sets LOADING and launches
 * both sources. The first source to finish renames its own temp file onto the cache path and sets
 * READY. One failure only moves LOADING to PARTIAL_FAILED. A second failure sets FAILED, with a
 * code combined from both failures. All Rx subscriptions live in one CompositeDisposable, which
 * abort clears before it fails the task.
 */
package com.belvivik.android.store.events

import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.android.store.model.connectParams
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.model.sdFilePath
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.SentryReporter
import com.belvivik.android.store.util.addToComposite
import com.belvivik.p2p.P2PException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.ResponseBody

class EventVideoDownloadTask(
    val event: Event,
    val listener: DownloadStateListener
) {

    private val disposables = CompositeDisposable()

    /**
     * Keeps the throwable from the first failure, so the report after the second failure carries
     * both stack traces.
     */
    private var error: Throwable? = null

    /**
     * This is 0 after a success; otherwise it holds the code set by handleError or abort.
     */
    var errorCode = 0
        private set

    /** What the listener gets with each state: the error code once the task failed. */
    val progress: Int
        get() = errorCode

    /**
     * Fires on every assignment, even to the same value, and passes errorCode as it is at that
     * moment, so errorCode must be set before state (StateChangeObserver).
     */
    var state: State by StateChangeObserver(State.PENDING, this)

    fun cancel() = abort()

    fun abort() {
        // Clearing first disposes both running downloads, so neither calls finishDownload or
        // handleError afterward.
        disposables.clear()
        errorCode = -1004
        state = State.FAILED
    }

    fun downloadFromService() {
        val urls = event.videoUrls
        urls?.firstOrNull()?.let { url ->
            if (url == "missing") {
                handleError(-1003)
            } else {
                // The cloud copy uses a .2.tmp name and the P2P copy a .1.tmp name, so both
                // sources can write at the same time; for example, a.1.mp4 becomes a.2.tmp.mp4
                // here.
                val tmpFile = event.cacheFileURL.replace(".1", ".2.tmp")
                // A recording stored in several segments is fetched in order and merged.
                val download: Single<String> = if (urls.size > 1) {
                    val merger = CloudSegmentsMerger(tmpFile, this)
                    // concatMap requests the segments one after another in list order, and toList
                    // hands all responses to the merger at once.
                    Observable.fromIterable(urls).concatMap { CloudUrlRequest(it) }.toList().map { merger(it) }
                } else {
                    val toFile = CloudResponseToFile(tmpFile)
                    Observable.wrap(CloudUrlRequest(url)).firstOrError().map { toFile(it) }
                }
                download
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        finishDownload(it)
                    }, {
                        // CloudResponseToFile reports its failure as the code in the message.
                        handleError(it.message?.toIntOrNull() ?: -1002, it)
                    })
                    .addToComposite(disposables)
            }
        } ?: handleError(-1001)
    }

    fun writeResponseBodyToFile(body: ResponseBody, filePath: String) {
        body.byteStream().use { input -> File(filePath).outputStream().use { input.copyTo(it) } }
    }

    fun downloadFromP2P() {
        // Only an explicit false skips P2P with -1000; a null hasStorage still tries the device.
        if (event.hasStorage != false) {
            P2PSession.getOrCreate(event.deviceType, event.connectParams)
                .downloadVideo(event.sdFilePath, event.cacheFileURL.replace(".1", ".1.tmp"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    finishDownload(it)
                }, { throwable ->
                    if (throwable is P2PException) {
                        // P2P code 2 is passed through unchanged. Other P2P errors become -1005,
                        // and non-P2P errors become -1008.
                        if (throwable.code == 2) {
                            handleError(2, throwable)
                        } else {
                            handleError(-1005, throwable)
                        }
                    } else {
                        handleError(-1008, throwable)
                    }
                })
                .addToComposite(disposables)
        } else {
            handleError(-1000)
        }
    }

    fun handleError(code: Int, throwable: Throwable? = null) {
        // Only LOADING and PARTIAL_FAILED change state. A failure that arrives in PENDING, READY
        // or FAILED, for example after abort, is only reported.
        when (state) {
            State.LOADING -> {
                error = throwable
                errorCode = code
                state = State.PARTIAL_FAILED
            }

            State.PARTIAL_FAILED -> {

                // The first code decides how the two are merged. For example, cloud -1003 followed
                // by P2P -1000 gives -1006. Cloud -1001 followed by -1000 keeps -1001. A second
                // code of 2 or 9 becomes 2. Any other first code is replaced by the second one.
                when (errorCode) {
                    -1003 -> {
                        errorCode = when (code) {
                            -1000 -> -1006
                            2, 9 -> 2
                            else -> code
                        }
                    }

                    -1001 -> {
                        errorCode = when (code) {
                            -1000 -> -1001
                            2, 9 -> 2
                            else -> code
                        }
                    }

                    else -> {
                        errorCode = code
                    }
                }
                state = State.FAILED
            }

            else -> {}
        }

        // Every call reports, whatever the state. state.name is read after the update, so the
        // report shows the new state.
        SentryReporter.capture(
            "DownloadEventVideo",
            tags = mapOf("event_id" to event.id, "state" to state.name),
            breadcrumbs = mapOf(
                "error1" to (error?.stackTraceToString() ?: ""),
                "error2" to (throwable?.stackTraceToString() ?: "")
            )
        )
    }

    fun finishDownload(tmpFile: String) {
        when (state) {
            // PARTIAL_FAILED is included because the other source can still succeed after one
            // source has failed.
            State.LOADING, State.PARTIAL_FAILED -> {
                // Any exception from the rename becomes -1007 through handleError.
                try {
                    File(tmpFile).renameTo(File(event.cacheFileURL))
                    errorCode = 0
                    state = State.READY
                } catch (e: Exception) {
                    handleError(-1007, e)
                }
            }
            else -> {
                // A source that finishes after the race has ended, or before start, deletes its
                // temp file instead of keeping it.
                File(tmpFile).deleteRecursively()
            }
        }
    }

    fun start() {
        // LOADING must be set first because the cloud check can fail synchronously, and
        // handleError ignores failures outside LOADING and PARTIAL_FAILED.
        state = State.LOADING
        // Both sources run at once, and each result reaches finishDownload or handleError on the
        // main thread.
        downloadFromService()
        downloadFromP2P()
    }

    interface DownloadStateListener {

        fun onStateChanged(eventId: String, state: State, errorCode: Int)
    }

    /** The name the screens use. */
    interface DownloadListener : DownloadStateListener

    /**
     * READY and FAILED end the race: after either one, later results only delete their temp files
     * or get reported.
     */
    enum class State {
        PENDING, LOADING, READY, PARTIAL_FAILED, FAILED
    }

}
