package com.belvivik.android.store.util

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.HTTPServiceResponse
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.service.PayloadApi
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.util.LinkedList

/**
 * This object manages the tracking of events, batching them together for network transmission.
 * It buffers events locally and sends them to the server when the buffer is full (exceeding 20 items)
 * or when the periodic schedule finds pending events.
 * Events are converted into JSON payloads and uploaded to the backend API.
 * Events that fail to upload stay pending and are sent again with a later batch.
 */
object TrackManager {
    /**
     * Holds the upload subscriptions created by logging().
     */
    private val disposables = CompositeDisposable()
    /**
     * Oldest event first. A successful upload removes events from the head, so events added
     * meanwhile at the tail stay pending.
     */
    private val pending = LinkedList<JsonElement>()
    private var lastSendTime = -1L
    /**
     * Set when an upload starts and cleared on upload success or error. No flush starts while it
     * is true.
     */
    private var sending = false

    /**
     * The loop runs in the activity's lifecycleScope, so it stops when that activity is destroyed.
     */
    fun setupSchedule(activity: ComponentActivity) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                // One minute while the app is in the foreground, three minutes otherwise
                val delayTime =
                    if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) 1 * 60 * 1000L else 1 * 60 * 3 * 1000L
                // The wait comes before the check, so the first scheduled flush happens one or
                // three minutes after setup.
                delay(delayTime)

                if (shouldFlush(true))
                    logging()
            }
        }
    }

    /**
     * Tracks an event and optionally uploads it alongside pending events.
     *
     * @param event The name of the event to track.
     * @param payload Optional JSON payload associated with the event.
     */
    @Synchronized
    fun track(event: String, payload: JsonObject?) {
        // Payload keys are added after the envelope fields, so a payload key such as "event"
        // replaces the envelope value.
        val body: JsonObject = buildEnvelope(event).apply {
            payload?.let { original ->
                original.keySet().forEach { key ->
                    add(key, original.get(key))
                }
            }
        }

        pending.add(body)

        // Only the 21st pending event triggers an upload from here. Smaller backlogs wait for the
        // schedule.
        if (shouldFlush() && !sending) {
            logging()
        }
    }

    private fun buildEnvelope(event: String): JsonObject {
        val deviceInfo = JsonObject().apply {
            addProperty("platform", "android")
            addProperty("brand", Build.BRAND)
            addProperty("model", Build.MODEL)
            addProperty("os", Build.VERSION.RELEASE)
        }

        return JsonObject().apply {
            addProperty("timestamp", DateUtils.currentTimestampSeconds)
            addProperty("appVersion", AppUtils.getAppVersionName())
            addProperty("appCode", AppUtils.getAppVersionCode())
            addProperty("event", event)
            add("deviceInfo", deviceInfo)
        }
    }

    /**
     * Checks whether the number of pending events exceeds the threshold for flushing.
     * @param ignoreTime if true, any pending event is enough to flush
     * @return {@code true} if pending events should be flushed
     */
    fun shouldFlush(ignoreTime: Boolean = false): Boolean {
        // With ignoreTime this is just pending.size > 0. Without it, at least 21 events are
        // needed.
        return if (ignoreTime)
            pending.size > 20 || (pending.size > 0)
        else
            pending.size > 20
    }

    @Synchronized
    private fun logging() {
        if (pending.isEmpty() || sending) return

        // At most 20 events per request. For example, with 25 pending, 20 are sent and 5 stay for
        // a later batch.
        val batchSize = if (pending.size <= 20) pending.size else 20
        sending = true
        // pending is read only when this is subscribed, which happens on the io scheduler.
        val json = Single.create<String> { emitter -> buildBatch(batchSize, emitter) }

        val completed: Single<HTTPServiceResponse<Unit>> =
            json
                .flatMap { payload ->
                    val safeUID = User.getCurrent()?.id
                    PayloadApi.instance.sendPayload(safeUID, payload)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()

        val disposable: Disposable = completed.subscribe(
            { _ ->
                synchronized(this) {
                    for (i in 0 until batchSize) {
                        if (pending.size > 0)
                            pending.removeAt(0)
                    }
                    sending = false
                }
            },
            { _ ->
                synchronized(this) { sending = false }
            }
        )

        disposables.clear()
        disposable.addToComposite(disposables)
    }

    /**
     * Converts pending events into a JSON string payload.
     *
     * @param size The number of events to include in the batch.
     * @param emitter The single emitter to emit the JSON string or error.
     */
    @Synchronized
    private fun buildBatch(size: Int, emitter: SingleEmitter<String>) {
        // 20 is only the initial capacity. logging() never passes more than 20.
        val array: JsonArray = JsonArray(20)
        for (i in 0 until size) {
            array.add(pending[i])
        }
        // lastSendTime changes only when a non-empty batch is emitted.
        if (size > 0) {
            lastSendTime = DateUtils.currentTimestampSeconds
            sending = true
            emitter.onSuccess(array.toString())
        } else {
            emitter.onError(NullPointerException(""))
        }
    }

    fun buildEventPayload(
        sn: String,
        result: String,
        category: String,
        eventModel: Int?,
        operation: String,
        subCategory: String? = null,
        time: Long? = null,
        code: Int? = null,
        duration: Int? = null,
    ): JsonObject {
        // Any other value, including null, gives a null mode.
        val mode = when (eventModel) {
            0 -> "p2p"
            1 -> "forward"
            else -> null
        }
        return JsonObject().apply {
            addProperty("sn", sn)
            // A null mode is still written, as a JSON null. The optional fields below are left out
            // when null.
            addProperty("mode", mode)
            addProperty("result", result)
            addProperty("category", category)
            addProperty("operation", operation)
            subCategory?.let { addProperty("subCategory", it) }
            time?.let { addProperty("time", it) }
            code?.let { addProperty("code", it) }
            duration?.let { addProperty("duration", it) }
        }
    }
}
