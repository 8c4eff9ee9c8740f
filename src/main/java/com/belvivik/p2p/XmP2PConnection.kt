/*
 * Adapts a DeviceClient session to the P2PConnection interface, turning app requests into device
 * calls and device callbacks back into P2PResponse objects. Requests given to send run one at a
 * time on a single send thread, where processRequest connects on demand, records the request in
 * pendingRequests and issues the device calls for its method. Device replies arrive through the
 * AudioEventListener overrides, which build an {"r","d"} JSON payload or forward the raw JSON to
 * sendCommand; sendCommand matches it to the pending request and delivers a response to each
 * listener. A once-a-second timer publishes statistics and expires timed-out requests, so state,
 * pendingRequests and listeners are shared across threads and use atomic or copy-on-write
 * containers. After close shuts down both executors, send ignores further requests.
 */
package com.belvivik.p2p

import app.media.AudioEventListener
import app.p2p.session.DeviceClient
import app.util.BooleanToIntConverter
import app.util.JsonConverter
import app.util.optInteger
import app.util.toJsonObject
import app.wakeup.ConnectParam
import app.wakeup.DeviceAccount
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import org.json.JSONObject

/**
 * passwordProvider is consulted only when connect fails with ERROR_INVALID_DSK; it receives the
 * device id, and a non-null result is stored through connectParams.updateDsk for the next connect
 * attempt.
 */
class XmP2PConnection(
    override val connectParams: P2PConnectParams,
    val passwordProvider: ((String) -> String?)?,
) : AudioEventListener(), P2PConnection {

    /**
     * Starts CLOSED. processRequest moves it to CONNECTING and then to CONNECTED, or back to
     * CLOSED if connect fails; onStatus sets CLOSED. close sets CLOSING, after which every queued
     * request fails with ERROR_CLOSING.
     */
    override var state = AtomicReference(P2PConnection.State.CLOSED)
        private set
    /**
     * totalSendBytes grows by 10 plus the payload size for each request that does not fail, and
     * totalRecvBytes by 10 plus the reply size in sendCommand; onStatus resets both to zero.
     */
    val flowStats = P2PStatistics()
    override val stats get() = flowStats

    /**
     * Holds the id of the last START_LIVE or PLAYBACK_RESUME_RESPONSE request, and is 0 before
     * either is sent; media callbacks use it as the response id, so streamed frames carry the id
     * of the request that started them.
     */
    private var channel = 0
    private var deviceClient = DeviceClient()
    /**
     * Kept in insertion order, and sendCommand takes the first match. If two requests with the
     * same method are pending, the older one receives the first reply.
     */
    private val pendingRequests = CopyOnWriteArrayList<P2PRequest>()
    private val listeners = CopyOnWriteArraySet<P2PCallback>()

    /**
     * With one thread, requests are processed strictly in submission order, and a slow one (a
     * blocking connect or a chunked file send) delays every request behind it.
     */
    private val sendExecutor = Executors.newSingleThreadExecutor()
    private val timeoutExecutor = Executors.newSingleThreadScheduledExecutor()

    init {
        // First runs after one second and then every second. Each tick checks only the first
        // pending request that has a positive timeout, so a later request with a shorter timeout
        // waits until the requests ahead of it are cleared.
        timeoutExecutor.scheduleAtFixedRate({
            // update flow stats
            flowStats.updateRates()
            listeners.forEach { it.onStatistics(flowStats) }

            // A null timeout counts as 0, so such requests are never expired by this timer.
            val pending = pendingRequests.firstOrNull { (it.timeoutSeconds ?: 0) > 0 }
            if (pending != null) {
                // Example: timeoutSeconds 5 and time stamped at T; the first tick at or after
                // T+5000 ms fails the request. A time of 0 is skipped because the request has not
                // been stamped.
                val timeout = pending.timeoutSeconds ?: 0
                if (
                    pending.time != 0L &&
                    System.currentTimeMillis() - pending.time >= timeout * 1000
                ) {
                    listeners.forEach { listener ->
                        listener.onRequestError(pending, P2PException(P2PException.ERROR_REQUEST_TIMEOUT, "Send request timeout"))
                        listener.onEvent(
                            P2PEvent(
                                connectParams.deviceId,
                                getConnectionMode(),
                                pending.method.value.toString(),
                                P2PException.ERROR_REQUEST_TIMEOUT.toString()
                            )
                        )
                    }
                    // A target request gets its finishRequest call here as well, matching what
                    // sendCommand does on a normal reply, before it leaves the pending list.
                    if (pending is P2PTargetRequest) {
                        pending.finishRequest()
                    }
                    pendingRequests.remove(pending)
                }
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    override fun getTransportName() = getConnectionMode()

    /**
     * Maps the session's numeric mode to a label that is used in events and as the transport name.
     * A null session, as before any successful connect, yields "unknown".
     */
    fun getConnectionMode(): String {
        return when (deviceClient.getSession()?.mode) {
            0 -> "p2p"
            1 -> "relay"
            2 -> "tcp"
            else -> "unknown"
        }
    }

    /**
     * Treats any status callback as a lost connection. Every pending request fails with the status
     * code and produces an event, and the byte counters reset. Listeners then get
     * onConnectionClosed. The executors stay alive, so the next responsive request reconnects
     * because state is CLOSED.
     */
    override fun onStatus(code: Int) {
        LogUtils.vTag("XMP2PConnection", "onConnectfailed: $code")
        state.set(P2PConnection.State.CLOSED)
        flowStats.totalSendBytes = 0
        flowStats.totalRecvBytes = 0
        pendingRequests.forEach { request ->
            listeners.forEach { listener ->
                listener.onRequestError(request, P2PException(code, "Connection closed"))
                listener.onEvent(
                    P2PEvent(
                        connectParams.deviceId,
                        getConnectionMode(),
                        request.method.value.toString(),
                        code.toString()
                    )
                )
            }
        }
        // The list is cleared only after each listener has been told about each request.
        pendingRequests.clear()

        // Listeners hear that the connection closed only after all pending requests have been
        // failed.
        listeners.forEach { listener ->
            listener.onConnectionClosed(P2PException(code, "Connection closed"))
        }
    }

    /**
     * Code 101 with a non-null payload is answered as a successful START_LIVE, with r 0 and a null
     * d. onStartLive itself reports only failures.
     */
    override fun onJson(code: Int, json: JSONObject?) {
        if (code == 101 && null != json) {
            sendCommand(
                CommandCode.P2P_START_LIVE,
                JsonConverter.toJsonBytes(mapOf("r" to 0, "d" to null))
            )
        }
    }

    /**
     * Each audio buffer goes to every listener as a Media_Audio_Data response tagged with channel.
     * If a START_LIVE request is pending, the buffer also goes to that request's onDataReceived. A
     * null buffer is dropped before either step.
     */
    override fun onAudioData(data: ByteArray?, size: Int, timeStamp: Long) {
        LogUtils.vTag("XMP2PConnection", "Receive audio data: $size bytes")
        if (null == data) return
        val response = P2PResponse(
            channel,
            CommandCode.Media_Audio_Data,
            data
        )
        listeners.forEach { it.onResponse(response) }
        val pending =
            pendingRequests.firstOrNull { it.method == CommandCode.P2P_START_LIVE } as P2PTargetRequest?
                ?: return
        pending.onDataReceived(data)
    }

    override fun onFrame(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
    }

    /**
     * Each video frame reaches listeners as a Media_Video_Data response under channel, and the
     * pending START_LIVE request, if any, gets it through onDataSent. The frame metadata
     * parameters are not forwarded.
     */
    override fun onVideoData(
        data: ByteArray?, size: Int, iType: Int, pts: Int, frame_no: Int,
        incomplete: Int, frame_count: Int, timeStamp: Long
    ) {
        LogUtils.vTag("XMP2PConnection", "Receive video data: $size bytes")
        if (null == data) return
        val response = P2PResponse(
            channel,
            CommandCode.Media_Video_Data,
            data
        )
        listeners.forEach { it.onResponse(response) }
        val pending =
            pendingRequests.firstOrNull { it.method == CommandCode.P2P_START_LIVE } as P2PTargetRequest?
                ?: return
        if (incomplete == 10) {
            pending.onDataSent(data)
        } else {
            pending.onDataSent(data)
        }
    }

    /**
     * Most reply handlers below follow this pattern: log, ignore a null payload, map result "ok"
     * to r 0 and anything else to r 1, add a d object, and pass the bytes to sendCommand under the
     * method code that resolves the matching pending request.
     */
    override fun onSetNetWifi(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_NET_WIFI,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to mapOf("ssid" to it.optString("currentWifi")),
                    )
                )
            )
        }
    }

    /**
     * The d object is fixed at mode 0 whatever the device returned. Only r reflects the result.
     */
    override fun onSetFlip(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_FLIP,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to mapOf("mode" to 0),
                    )
                )
            )
        }
    }

    override fun onSensorValue(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_SENSOR_VALUE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Forwards the device JSON unchanged. sendCommand matches this method code, and also
     * SET_STATUS_PARAM, to a pending GET_STATUS_PARAMS request, which processRequest serves with
     * getStatusParams followed by getStatusDetails.
     */
    override fun onStatusParams(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_STATUS_PARAMS_RESPONSE,
                it.toString().toByteArray()
            )
        }
    }

    override fun onReversePlayback(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_REVERSE_PLAYBACK_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * On success r is 0x3d rather than the 0 the other handlers use; on failure it is 1.
     */
    override fun onTalkAudio(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_TALK_AUDIO_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0x3d else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Replies are sent only on failure, with r taken from errno and defaulting to 1. On success
     * the pending START_LIVE request stays open until onJson code 101 answers it or the timer
     * expires it.
     */
    override fun onStartLive(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            if (it.optString("result") != "ok") {
                sendCommand(
                    CommandCode.P2P_START_LIVE,
                    JsonConverter.toJsonBytes(
                        mapOf(
                            "r" to it.optInt("errno", 1),
                            "d" to null
                        )
                    )
                )
            }
        }
    }

    /**
     * The LIVE_AUDIO_RESPONSE reply resolves the request that processRequest served with
     * setVolume.
     */
    override fun onLiveAudio(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_LIVE_AUDIO_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Only logged. No pending request is resolved.
     */
    override fun onMessage(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
    }

    /**
     * Forwards the raw JSON as SET_STATUS_PARAM, which sendCommand treats as part of a pending
     * GET_STATUS_PARAMS request.
     */
    override fun onStatusParamUpdate(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_STATUS_PARAM,
                it.toString().toByteArray()
            )
        }
    }

    /**
     * The hardware, firmware and network replies all resolve a pending SET_DEVICE_CONFIG request,
     * which processRequest serves with three chained device calls. Whether one reply completes
     * that request depends on the request's handleResponse in sendCommand.
     */
    override fun onDeviceHardware(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_DEVICE_HW,
                it.toString().toByteArray()
            )
        }
    }

    override fun onDeviceFirmware(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_DEVICE_FW,
                it.toString().toByteArray()
            )
        }
    }

    /**
     * r is 0 on "ok"; otherwise errno 7 gives 34 and any other errno gives 1. For example,
     * {"result":"fail","errno":7} produces r 34.
     */
    override fun onPause(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_PLAYBACK_PAUSE_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") {
                            0
                        } else {
                            if (it.optInt("errno") == 7) {
                                34
                            } else {
                                1
                            }
                        },
                        "d" to null,
                    )
                )
            )
        }
    }

    override fun onLivePause(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_LIVE_PAUSE_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * A failure returns errno as r, and optInt yields 0 when errno is absent. resolution is 106
     * when videowidth is exactly 1536 and 107 otherwise; codec is always 0.
     */
    override fun onResume(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_PLAYBACK_RESUME_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else it.optInt("errno"),
                        "d" to mapOf(
                            "resolution" to if (it.optInt("videowidth") == 1536) 106 else 107,
                            "codec" to 0,
                        ),
                    )
                )
            )
        }
    }

    /**
     * d.mode copies the device's ctrl value, or 0 if it is missing. The reply resolves the request
     * that processRequest served with getControlMode.
     */
    override fun onGetNetWifi(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_NET_WIFI,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to mapOf("mode" to it.optInt("ctrl")),
                    )
                )
            )
        }
    }

    /**
     * GET_ALARM_SETTING is matched in sendCommand to a pending GET_DEVICE_INFO request, which
     * processRequest serves with getDeviceInfo followed by getDeviceStatus.
     */
    override fun onAlarmSetting(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_ALARM_SETTING,
                it.toString().toByteArray()
            )
        }
    }

    /**
     * d.mode is read from ctrl here as well, and defaults to 0 when missing.
     */
    override fun onGetFlip(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_FLIP,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to mapOf("mode" to it.optInt("ctrl")),
                    )
                )
            )
        }
    }

    /**
     * Only logged. No reply is produced.
     */
    override fun onSeek(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
    }

    /**
     * The raw device info JSON becomes the reply payload for the pending GET_DEVICE_INFO request.
     */
    override fun onDeviceInfo(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_DEVICE_INFO,
                it.toString().toByteArray()
            )
        }
    }

    override fun onDeviceNetwork(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let { sendCommand(CommandCode.P2P_SET_DEVICE_NETWORK, it.toString().toByteArray()) }
    }

    /**
     * STOP_LIVE is the code processRequest uses to call setMode, so this reply resolves that
     * request.
     */
    override fun onStop(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_STOP_LIVE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Resolves the request that processRequest served with setRingtone.
     */
    override fun onRecordingStatus(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_RECORDING_STATUS,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Resolves the request that processRequest served with setSensitivity.
     */
    override fun onLockSystem(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_LOCK_SYSTEM,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Sizes from the device are multiplied by 1024 * 1024; for example, a totolsize of 16 becomes
     * 16777216. A failure passes errno as r, or -1005 when errno is absent.
     */
    override fun onStorageStat(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_GET_STORAGE_STAT,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else it.optInt("errno", -1005),
                        "d" to mapOf(
                            "total_size" to it.optLong("totolsize") * 1024 * 1024,
                            "free_size" to it.optLong("freesize") * 1024 * 1024
                        ),
                    )
                )
            )
        }
    }

    /**
     * Resolves the request that processRequest served with setStorageFormat.
     */
    override fun onStorageFormat(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_STORAGE_FORMAT,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * As in onSetFlip, d is fixed at mode 0.
     */
    override fun onRecordingMode(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_SET_RECORDING_MODE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to mapOf("mode" to 0),
                    )
                )
            )
        }
    }

    /**
     * The reply is sent under PLAYBACK_PAUSE_RESPONSE, so it resolves whatever request of that
     * method is pending, the same one processRequest serves with startTalk or stopTalk.
     */
    override fun onVolume(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_PLAYBACK_PAUSE_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * The reply is sent under PLAYBACK_RESUME_RESPONSE, the method processRequest uses to start or
     * stop video and audio.
     */
    override fun onRelease(json: JSONObject?) {
        LogUtils.vTag("XMP2PConnection", json.toString())
        json?.let {
            sendCommand(
                CommandCode.P2P_PLAYBACK_RESUME_RESPONSE,
                JsonConverter.toJsonBytes(
                    mapOf(
                        "r" to if (it.optString("result") == "ok") 0 else 1,
                        "d" to null,
                    )
                )
            )
        }
    }

    /**
     * Returns immediately. The work is queued on the send thread, and after close the request is
     * dropped with no callback. Any throwable from processRequest, including NotImplementedError
     * for unsupported methods, is turned into onRequestError with code -1.
     */
    override fun send(request: P2PRequest) {
        LogUtils.vTag("XMP2PConnection", "Send $request")
        if (sendExecutor.isShutdown) return

        sendExecutor.submit {
            try {
                processRequest(request, this)
            } catch (e: Throwable) {
                // compareAndSet only undoes a connect attempt that was in progress, so the next
                // responsive request retries the connection, while CONNECTED or CLOSING stays as
                // it was.
                state.compareAndSet(P2PConnection.State.CONNECTING, P2PConnection.State.CLOSED)
                // Removes by id because processRequest may have stored a copy of the request
                // rather than this object.
                pendingRequests.removeAll { it.id == request.id }
                listeners.forEach { listener ->
                    listener.onRequestError(request, P2PException(-1, e.message ?: "Send request failed"))
                }
            }
        }
    }

    /**
     * Handles an incoming device reply rather than sending anything. It counts the bytes as
     * received, finds the pending request the reply belongs to, reports an event, lets extended
     * and target requests post-process the reply, delivers the response to each listener, and
     * finally removes the request.
     */
    private fun sendCommand(method: P2PMethod, data: ByteArray) {
        // Each reply adds its size plus 10; a 40-byte reply adds 50.
        flowStats.totalRecvBytes += (10 + data.size)

        // Some requests collect replies under other codes. GET_DEVICE_INFO accepts device info and
        // alarm setting, SET_DEVICE_CONFIG accepts firmware, hardware and network, and
        // GET_STATUS_PARAMS accepts its response and SET_STATUS_PARAM. Every other reply must
        // carry exactly the pending request's method.
        val pendingRequest = pendingRequests.firstOrNull { request ->
            when {
                request.method == CommandCode.P2P_GET_DEVICE_INFO &&
                        (method == CommandCode.P2P_GET_DEVICE_INFO || method == CommandCode.P2P_GET_ALARM_SETTING) -> true

                request.method == CommandCode.P2P_SET_DEVICE_CONFIG &&
                        (method == CommandCode.P2P_SET_DEVICE_FW || method == CommandCode.P2P_SET_DEVICE_HW || method == CommandCode.P2P_SET_DEVICE_NETWORK) -> true

                request.method == CommandCode.P2P_GET_STATUS_PARAMS &&
                        (method == CommandCode.P2P_GET_STATUS_PARAMS_RESPONSE || method == CommandCode.P2P_SET_STATUS_PARAM) -> true

                else -> request.method == method
            }
        }
        // A reply with no matching request is logged and dropped, but it has already been counted
        // in totalRecvBytes.
        if (null == pendingRequest) {
            LogUtils.wTag("XMP2PConnection", "Receive unknown message: ${P2PResponse(0, method, data)}")
            return
        }

        // The response carries the request's id so listeners can match it to what they sent.
        var response = P2PResponse(pendingRequest.id, method, data)

        // codes 2, 3 and 5 are not reported as events
        if (
            method.value != 2 &&
            method.value != 3 &&
            method.value != 5
        ) {
            // The event's result field is the r value read from the reply JSON.
            LogUtils.vTag("XMP2PConnection", "Receive $response")
            listeners.forEach { listener ->
                listener.onEvent(
                    P2PEvent(
                        connectParams.deviceId,
                        getConnectionMode(),
                        method.value.toString(),
                        data.toJsonObject()?.optInteger("r").toString()
                    )
                )
            }
        }

        // handleResponse decides whether the request has all its parts. When it returns false, the
        // request stays pending for further replies and listeners get nothing yet. When it returns
        // true, the response is rebuilt under the request's own method, with the request's
        // collected headers serialized by Gson as the payload.
        if (pendingRequest is ExtendedP2PRequest) {
            val ok = pendingRequest.handleResponse(response)
            if (!ok) return
            response = P2PResponse(
                pendingRequest.id,
                pendingRequest.method,
                Gson().toJson(pendingRequest.getHeaders()).toByteArray()
            )
        }

        // finishRequest is always called for target requests. Only when the reply's r is 0 is the
        // response replaced with one whose r comes from finishRequest's outcome and whose d.file
        // is the request's destination.
        if (pendingRequest is P2PTargetRequest) {
            val ok = pendingRequest.finishRequest()
            if (JSONObject(String(data)).optInt("r", -1) == 0) {
                response = P2PResponse(
                    pendingRequest.id,
                    pendingRequest.method,
                    JsonConverter.toJsonBytes(
                        mapOf(
                            "r" to BooleanToIntConverter.convert(ok),
                            "d" to mapOf("file" to pendingRequest.destination)
                        )
                    )
                )
            }
        }
        listeners.forEach { it.onResponse(response) }

        // The request is removed only after every listener has seen the response, so a request
        // kept pending by handleResponse returning false never reaches this line.
        pendingRequests.remove(pendingRequest)
    }

    /**
     * CLOSING is set first so any request still queued fails with ERROR_CLOSING in processRequest.
     * shutdown lets queued tasks finish but makes send drop new ones. Stopping the timer also
     * stops timeout checks for anything still pending.
     */
    override fun close() {
        state.set(P2PConnection.State.CLOSING)
        deviceClient.disconnect()
        sendExecutor.shutdown()
        timeoutExecutor.shutdown()
    }

    /**
     * Listeners are held in a set, so adding the same listener twice registers it once.
     */
    override fun addListener(listener: P2PCallback) {
        listeners.add(listener)
    }

    override fun removeListener(listener: P2PCallback) {
        listeners.remove(listener)
    }

    companion object {
        /**
         * Runs on the send thread. It rewraps certain requests, rejects work while closing,
         * connects if needed, records the request as pending, issues the device calls for its
         * method, and reports a negative result as a request error.
         */
        fun processRequest(
            request: P2PRequest,
            connection: XmP2PConnection
        ) {
            // Three methods are rewrapped into specialized request types that keep the id,
            // payload, time, timeout and responsive flag. All other requests are used as passed
            // in.
            var copied = when (request.method) {
                CommandCode.P2P_GET_DEVICE_INFO -> P2PVersionRequest(
                    request.id,
                    CommandCode.P2P_GET_DEVICE_INFO,
                    request.payload,
                    request.time,
                    request.timeoutSeconds,
                    request.responsive
                )

                CommandCode.P2P_SET_DEVICE_CONFIG -> P2PDeviceSettingRequest(
                    request.id,
                    CommandCode.P2P_SET_DEVICE_CONFIG,
                    request.payload,
                    request.time,
                    request.timeoutSeconds,
                    request.responsive
                )

                CommandCode.P2P_GET_STATUS_PARAMS -> P2PVolumeRequest(
                    request.id,
                    CommandCode.P2P_GET_STATUS_PARAMS,
                    request.payload,
                    request.time,
                    request.timeoutSeconds,
                    request.responsive
                )

                else -> request
            }

            // While closing, the request fails and produces an event, but it is never added to
            // pendingRequests and no device call is made.
            if (connection.state.get() == P2PConnection.State.CLOSING) {
                connection.listeners.forEach { listener ->
                    listener.onRequestError(
                        copied,
                        P2PException(P2PException.ERROR_CLOSING, "Connection is closing")
                    )
                    listener.onEvent(
                        P2PEvent(
                            connection.connectParams.deviceId,
                            connection.getConnectionMode(),
                            copied.method.value.toString(),
                            P2PException.ERROR_CLOSING.toString()
                        )
                    )
                }
                return
            }

            // connect to device if disconnected
            var result = 0
            // Only responsive requests trigger a connect. A non-responsive request on a closed
            // connection skips both connect and the device call, keeps result 0, stays pending,
            // and is counted as sent.
            if (connection.state.get() == P2PConnection.State.CLOSED && copied.responsive) {
                connection.state.set(P2PConnection.State.CONNECTING)

                val timeMillis = System.currentTimeMillis()
                // connect blocks the send thread until the device answers, and every queued
                // request waits behind it.
                result = connection.deviceClient.connect(
                    DeviceAccount().apply {
                        address = connection.connectParams.fullDid
                        port = 0
                        username = "admin"
                        password = "admin"
                    },
                    ConnectParam().apply {
                        connectMode = 0x7e.toByte()
                        udpPort = 0
                        serviceString = connection.connectParams.server
                    }
                )
                // After a failed connect the request still goes on: it is added to pending, no
                // device call is made because state is not CONNECTED, and the negative connect
                // code makes it fail below with onRequestError.
                if (result < 0) {
                    connection.state.set(P2PConnection.State.CLOSED)
                    connection.listeners.forEach { listener ->
                        listener.onConnectError(P2PException(result, "Connect failed"))
                    }

                    // On ERROR_INVALID_DSK, a fresh password from passwordProvider replaces the
                    // stored one, so the next responsive request reconnects with it.
                    if (result == P2PException.ERROR_INVALID_DSK) {
                        val pass = connection.passwordProvider?.invoke(connection.connectParams.deviceId)
                        if (pass != null) {
                            connection.connectParams.updateDsk(pass)
                        }
                    }
                } else {
                    // The listener is attached only after a successful connect, so device
                    // callbacks start arriving here from then on.
                    connection.deviceClient.setListener(connection)

                    connection.state.set(P2PConnection.State.CONNECTED)
                    connection.listeners.forEach { listener ->
                        listener.onConnected()
                    }
                }
                // Every connect attempt, whether it succeeds or fails, produces a "connect" event
                // with its result and the elapsed milliseconds.
                connection.listeners.forEach { listener ->
                    listener.onEvent(
                        P2PEvent(
                            connection.connectParams.deviceId,
                            connection.getConnectionMode(),
                            "connect",
                            result.toString(),
                            System.currentTimeMillis() - timeMillis
                        )
                    )
                }
            }

            // The request is pending before the device call, so a reply read on another thread
            // finds it. The timeout starts here, after any connect.
            copied.time = System.currentTimeMillis()
            connection.pendingRequests.add(copied)
            // Device calls are made only while CONNECTED, so a failed connect or a non-responsive
            // request skips the dispatch below.
            if (connection.state.get() == P2PConnection.State.CONNECTED) {
                // Each method maps to device calls whose names often differ from the method code.
                // -5 is returned when a required extra is missing or has the wrong type, and -1003
                // for methods not listed. Chained calls run the next step only when the previous
                // result is non-negative, and otherwise pass on the first negative code.
                result = when (copied.method) {
                    CommandCode.P2P_GET_DEVICE_INFO -> {
                        val deviceInfoResult = connection.deviceClient.getDeviceInfo()
                        if (deviceInfoResult >= 0) {
                            connection.deviceClient.getDeviceStatus(0)
                        } else deviceInfoResult
                    }

                    CommandCode.P2P_GET_STORAGE_STAT -> connection.deviceClient.getStorageStat()
                    CommandCode.P2P_SET_NET_WIFI -> connection.deviceClient.getWifiInfo(0, false)
                    CommandCode.P2P_LIVE_PAUSE_RESPONSE -> {
                        // The offset in seconds is rawOffset plus dstSavings when daylight time is
                        // in effect now. For UTC+1 during daylight time that is (3600000 +
                        // 3600000) / 1000 = 7200.
                        val tz = copied.extra["timeZone"] as? TimeZone
                        if (tz != null) {
                            connection.deviceClient.syncTime(
                                System.currentTimeMillis() / 1000,
                                (tz.rawOffset + if (tz.inDaylightTime(Date())) tz.dstSavings else 0) / 1000,
                                0
                            )
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_SET_DEVICE_CONFIG -> {
                        val firmwareResult = connection.deviceClient.getFirmwareInfo(0)
                        val hardwareResult = if (firmwareResult >= 0) connection.deviceClient.getHardwareInfo(0) else firmwareResult
                        if (hardwareResult >= 0) connection.deviceClient.getNetworkInfo(0) else hardwareResult
                    }

                    CommandCode.P2P_SET_STORAGE_FORMAT -> {
                        val enabled = copied.extra["enabled"] as? Boolean
                        if (enabled != null) {
                            connection.deviceClient.setStorageFormat(BooleanToIntConverter.convert(enabled), 0)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_SET_LOCK_SYSTEM -> {
                        val sensitivity = copied.extra["sensitivity"] as? Int
                        if (sensitivity != null) {
                            connection.deviceClient.setSensitivity(sensitivity, 0)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_STOP_LIVE -> {
                        val mode = copied.extra["mode"] as? Int
                        if (mode != null) {
                            // An extra mode of 2 becomes 1, and any other mode becomes 0.
                            connection.deviceClient.setMode(0, if (mode == 2) 1 else 0)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_GET_STATUS_PARAMS -> {
                        val statusParamsResult = connection.deviceClient.getStatusParams(0)
                        if (statusParamsResult >= 0) connection.deviceClient.getStatusDetails() else statusParamsResult
                    }

                    CommandCode.P2P_LIVE_AUDIO_RESPONSE -> {
                        val volume = copied.extra["volume"] as? Int
                        if (volume != null) {
                            connection.deviceClient.setVolume(0, volume)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_SET_RECORDING_STATUS -> {
                        val ringtoneId = copied.extra["ringtoneId"] as? Int
                        if (ringtoneId != null) {
                            connection.deviceClient.setRingtone(ringtoneId)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_GET_FLIP -> {
                        connection.deviceClient.getFlip(0, 0)
                    }

                    CommandCode.P2P_SET_RECORDING_MODE -> {
                        val enabled = copied.extra["enabled"] as? Boolean
                        if (enabled != null) {
                            connection.deviceClient.setRecordingMode(0, 0, BooleanToIntConverter.convert(enabled))
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_GET_NET_WIFI -> {
                        connection.deviceClient.getControlMode(0)
                    }

                    CommandCode.P2P_SET_FLIP -> {
                        val enabled = copied.extra["enabled"] as? Boolean
                        if (enabled != null) {
                            connection.deviceClient.setFlip(0, BooleanToIntConverter.convert(enabled))
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_START_LIVE -> {
                        // channel is set before the download starts so the media callbacks that
                        // follow carry this request's id.
                        connection.channel = copied.id
                        val fileName = copied.extra["filename"] as? String
                        // filename must split on "/" into exactly five parts. "/a/b/dir/clip.mp4"
                        // gives ["", "a", "b", "dir", "clip.mp4"] and downloads ("dir",
                        // "clip.mp4"). The request must also be a P2PTargetRequest whose
                        // openTarget succeeds; otherwise the result is -5.
                        val parts = fileName?.split("/")
                        if (parts?.size == 5 && copied is P2PTargetRequest && copied.openTarget()) {
                            connection.deviceClient.downloadFile(parts[3], parts[4], 1, 0)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_UNSUPPORTED_REQUEST -> {
                        // The error is thrown on the send thread inside submit, and send()
                        // reports it to the listeners and drops the request from
                        // pendingRequests.
                        throw NotImplementedError()
                    }

                    // Also thrown on the send thread, and handled by the catch in send().
                    CommandCode.P2P_UNSUPPORTED_COMMAND -> {
                        throw NotImplementedError()
                    }

                    CommandCode.P2P_PLAYBACK_RESUME_RESPONSE -> {
                        // channel is updated here too, so video and audio frames carry this
                        // request's id.
                        connection.channel = copied.id
                        val enabled = copied.extra["open"] as? Boolean
                        if (enabled != null) {
                            if (enabled) {
                                val videoResult = connection.deviceClient.startVideo()
                                if (videoResult >= 0) connection.deviceClient.startAudio() else videoResult
                            } else {
                                val videoResult = connection.deviceClient.stopVideo()
                                if (videoResult >= 0) connection.deviceClient.stopAudio() else videoResult
                            }
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_GET_SENSOR_VALUE -> {
                        val resolution = copied.extra["resolution"] as? Int
                        if (resolution != null) {
                            // An extra resolution of 0 selects 11, and any other value selects 10.
                            connection.deviceClient.setResolution(if (resolution == 0) 11 else 10, 0)
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_PLAYBACK_PAUSE_RESPONSE -> {
                        val enabled = copied.extra["open"] as? Boolean
                        if (enabled != null) {
                            if (enabled) {
                                connection.deviceClient.startTalk()
                            } else {
                                connection.deviceClient.stopTalk()
                            }
                        } else {
                            -5
                        }
                    }

                    CommandCode.P2P_SEND_DATA -> {
                        connection.deviceClient.sendTalkData(
                            copied.payload,
                            0,
                            copied.payload.size
                        )
                    }

                    CommandCode.P2P_SEND_FILE_RESPONSE -> {
                        // Answers itself first: sendCommand with r 0 resolves and removes this
                        // pending request, and listeners receive that success before any data is
                        // streamed.
                        connection.sendCommand(
                            CommandCode.P2P_SEND_FILE_RESPONSE,
                            "{\"r\":0,\"d\":null}".toByteArray()
                        )

                        // send the payload in blocks of 320 bytes
                        for (i in 0..<copied.payload.size step 320) {
                            // Example: a 700-byte payload goes out as 320, 320 and 60 bytes, with
                            // a 10 ms pause after each chunk on the send thread. The results of
                            // sendTalkData are not checked, and the method returns 0.
                            val blockSize = min(320, copied.payload.size - i)
                            val chunk = copied.payload.copyOfRange(i, i + blockSize)
                            connection.deviceClient.sendTalkData(chunk, 0, chunk.size)
                            Thread.sleep(10)
                        }
                        0
                    }

                    CommandCode.P2P_REVERSE_PLAYBACK_RESPONSE -> {
                        connection.deviceClient.startReversePlayback()
                    }

                    CommandCode.P2P_TALK_AUDIO_RESPONSE -> {
                        connection.deviceClient.startTalkAudio(0)
                    }

                    else -> -1003
                }
            }

            // A negative result removes the request from pending and reports both an error and an
            // event with that code to every listener.
            if (result < 0) {
                connection.pendingRequests.remove(copied)
                connection.listeners.forEach { listener ->
                    listener.onRequestError(
                        copied,
                        P2PException(result, "Send request failed")
                    )
                    listener.onEvent(
                        P2PEvent(
                            connection.connectParams.deviceId,
                            connection.getConnectionMode(),
                            copied.method.value.toString(),
                            result.toString()
                        )
                    )
                }
            } else {
                // Counts the original request's payload plus 10 bytes of overhead. This also
                // happens for requests that made no device call but ended with result 0.
                connection.flowStats.totalSendBytes += (10 + request.payload.size)
            }
        }
    }
}
