/*
 * Queues analytics events in memory and uploads them through TrackService in batches of at most
 * 20. track builds each event with device and app fields, and starts an upload once more than 20
 * are waiting. setupSchedule pushes whatever is pending every one or three minutes. A batch leaves
 * the queue only after a successful response, so a failed batch is resent later. The uploading
 * flag, guarded by @Synchronized methods that lock this object, keeps one batch in flight.
 */
package com.belvivik.android.store.other.util

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.HTTPServiceResponse
import com.belvivik.android.store.network.http.service.TrackService
import common.AccountSession
import common.ActivityHelper
import common.DisposableUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import reactive.checkResponse

object TrackManager {
    private val disposables = CompositeDisposable()

    /**
     * Oldest first: new events go to the tail, and batches are read from and removed at the head.
     */
    private val pendingEvents: LinkedList<JsonObject> = LinkedList()

    // Flush once more than one batch (20 events) is pending, or on force when anything is pending
    private fun shouldFlush(force: Boolean = false): Boolean {
        return pendingEvents.size > 20
                || (force && pendingEvents.size > 0)
    }

    private var lastUploadTime: Long = -1L
    private var uploading = false

    @Synchronized
    private fun handleSendError(e: Throwable) {
        // The events stay queued, so clearing the flag lets the next timer tick or track call
        // resend the same batch.
        uploading = false
    }

    @Synchronized
    private fun deleteEvents(size: Int, r: HTTPServiceResponse) {
        // Removes from the head the same count that buildEvents copied, so events appended
        // meanwhile sit behind them and survive. With 25 queued and a size of 20, five remain.
        repeat(size) {
            if (pendingEvents.size > 0) pendingEvents.removeAt(0)
        }
        uploading = false
    }

    private fun uploadEvents(str: String): SingleSource<HTTPServiceResponse> {
        return TrackService.upload(User.current?.id, str)
    }

    @Synchronized
    private fun buildEvents(size: Int, e: SingleEmitter<String>) {
        val array = JsonArray(20)
        repeat(size) { index ->
            array.add(pendingEvents.getOrNull(index))
        }
        // A zero size fails the Single, which reaches handleSendError and clears the flag.
        if (size > 0) {
            lastUploadTime = AccountSession.currentTime()
            this.uploading = true
            e.onSuccess(array.toString())
        } else {
            e.onError(NullPointerException(""))
        }
    }


    @Synchronized
    private fun upload() {
        if (pendingEvents.isEmpty() || uploading) {
            return
        }
        // Caps the batch at 20: with 7 pending all 7 go, and with 33 pending the first 20 go while
        // 13 wait.
        val size = if (pendingEvents.size <= 20) pendingEvents.size else 20
        uploading = true

        val uploadSingle = Single.create<String> { e -> buildEvents(size, e) }
            .flatMap { str -> uploadEvents(str) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Both callbacks run on the main thread after checkResponse, and only the success path
        // removes events.
        val d = uploadSingle.checkResponse()
            .subscribe(
                { r -> deleteEvents(size, r) },
                { e -> handleSendError(e) }
            )

        DisposableUtils.addTo(d, disposables)


    }

    fun createRecord(
        sn: String,
        result: String,
        category: String,
        mode: Int?,
        operation: String,
        subCategory: String? = null,
        time: Long? = null,
        code: Int? = null,
        duration: Int? = null
    ): JsonObject {
        // Only 0 and 1 map to a name. Any other value or null gives null, which Gson stores as a
        // JSON null, so the mode key is always present.
        val mode = when (mode) {
            0 -> "p2p"
            1 -> "forward"
            else -> null
        }
        return JsonObject().apply {
            addProperty("sn", sn)
            addProperty("mode", mode)
            addProperty("result", result)
            addProperty("category", category)
            addProperty("operation", operation)
            if (subCategory != null) {
                addProperty("subCategory", subCategory)
            }
            if (time != null) {
                addProperty("time", time)
            }
            if (code != null) {
                addProperty("code", code)
            }
            if (duration != null) {
                addProperty("duration", duration)
            }
        }
    }

    private fun createEvent(
        event: String,
    ): JsonObject {
        val e = JsonObject()
        val deviceInfo = JsonObject()
        deviceInfo.addProperty("platform", "android")
        deviceInfo.addProperty("brand", android.os.Build.BRAND)
        deviceInfo.addProperty("model", android.os.Build.MODEL)
        deviceInfo.addProperty("os", android.os.Build.VERSION.RELEASE)

        e.addProperty("timestamp", AccountSession.currentTime())
        e.addProperty("appVersion", com.blankj.utilcode.util.d_2.c())
        e.addProperty("appCode", com.blankj.utilcode.util.d_2.a())
        e.addProperty("event", event)
        e.add("deviceInfo", deviceInfo)
        return e
    }

    fun setupSchedule(activity: ComponentActivity) {
        // Runs in the activity's lifecycleScope, so the loop stops when that lifecycle is
        // destroyed; calling this again starts a second loop.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            while (true) {
                if (ActivityHelper.isForeground(activity)) {
                    delay(60 * 1000)
                } else {
                    delay(3 * 60 * 1000)
                }
                // force lets even one pending event upload, so events below the track threshold
                // still go out within one interval.
                if (shouldFlush(true)) {
                    upload()
                }
            }
        }
    }

    @Synchronized
    fun track(event: String, payload: JsonObject?) {
        val record = createEvent(event)
        if (payload != null) {
            payload.keySet().forEach {
                // Payload keys are copied onto the event and replace base fields with the same
                // name, such as event or timestamp.
                record.add(it, payload.get(it))
            }
        }
        pendingEvents.add(record)
        // Without force this needs 21 events, so the 21st track call starts a batch of 20.
        if (shouldFlush() && !uploading) {
            upload()
        }
    }
}
