/*
 * Runs one live-view and talkback session with a camera over a P2P connection, turning each
 * control call into a device-specific request and routing replies back to a PlayerListener. The
 * device type picks one of three command families (P2PMethodCodes3, P2PMethodCodes2 or
 * P2PMethodCodes) and its payload format: JSON maps, single bytes, or a 32-byte id header in front
 * of raw audio. Calls returning Single go through sendRequest, which parks an emitter in
 * pendingRequests until onResponse or onRequestError completes it by request id, while
 * fire-and-forget calls send straight on the connection. The open command's id is kept in
 * pendingRequestId, and only replies carrying that id reach handleResponse, which marks the live
 * start and delivers audio. A caller opens with openLive, stops with stopLive, and closes the
 * connection separately with closeConnection.
 */
package com.belvivik.android.store.player

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.p2p.RequestIdGenerator
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PStatistics
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PException.Companion.ERROR_UNSUPPORTED_DEVICE
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException
import com.belvivik.p2p.mapToUnit

import app.util.JsonConverter
import app.util.optInteger
import app.util.toJsonObject

import okio.Buffer

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Encapsulates a single live/talkback session's state.
 *
 * Handles P2P connection lifecycle, device-specific command generation, and response routing.
 */
class LiveSession(
    val deviceId: String,
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams,
    private val listener: PlayerListener,
) : P2PCallback {

    /**
     * Receives session events. Events raised from the P2P callbacks are posted to the UI thread
     * through ThreadUtils, while onOpenError from the settings lookup in openLive arrives on the
     * Android main thread through observeOn.
     */
    interface PlayerListener {
        fun onOpenError(error: Throwable)
        /**
         * For the P2PMethodCodes3 and W0001 families the value is 0 or 1. For the P2PMethodCodes
         * family it is the device's raw resolution value, or -1 when the reply has none.
         */
        fun onOpenState(resolution: Int)
        /**
         * Whole seconds from sending the open command to finishLiveTimer, rounded down.
         */
        fun onDuration(seconds: Int)
        fun onAudioData(data: ByteArray)
        fun onTalkbackData(data: ByteArray)
        fun onStopError(error: Throwable)
        /**
         * Receive rate taken from connection statistics; never called with a negative value.
         */
        fun onBitrate(bytesPerSecond : Long)
    }

    companion object

    // ── State ──────────────────────────────────────────────────────────

    var liveStarted = false
        /**
         * Becomes true only when a successful open reply (r == 0) is handled, and finishLiveTimer
         * clears it, so the duration is reported at most once per start.
         */
        private set

    /**
     * Stamped right after the open command is sent, not when the device confirms, so the reported
     * duration includes the open handshake.
     */
    var startTimeMillis: Long = 0L
        private set

    /**
     * Set only for the P2PMethodCodes3 family, either from the caller or from device settings (0
     * when the settings carry none). It also decides the resolution that family hands to
     * onOpenState.
     */
    var liveChannel: Int? = null
        private set

    /**
     * Id of the last open command. onResponse and onRequestError compare against it to route
     * replies to handleResponse and open failures to onOpenError.
     */
    private var pendingRequestId: Int? = null

    /**
     * Created on first access to connection, which also registers this session as its callback.
     * Because of that, stopLive and closeConnection create the connection if nothing touched it
     * before.
     */
    private val connectionLazy = lazy {
        P2PConnectionManager.createConnection(connectParams).also {
            it.addListener(this)
        }
    }

    val connection: P2PConnection
        get() = connectionLazy.value

    /**
     * Synchronized on this session, because sendRequest adds entries while onResponse and
     * onRequestError look them up and remove them.
     */
    private val pendingRequests = mutableListOf<PendingRequest>()
    /**
     * Holds the pending settings lookup or 500 ms delay from openLive, and stopLive disposes it so
     * a late open command is not sent. A second openLive overwrites it without disposing the
     * first.
     */
    private var subscription: Disposable? = null

    // ── Open Live ──────────────────────────────────────────────────────

    fun openLive(liveChannel: Int?) {
        // P2PMethodCodes3 devices need a channel, either the caller's or one fetched from device
        // settings. Other types wait 500 ms and then open with mode 0; sendOpenCommand sends
        // nothing for types outside the three families.
        when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                if (liveChannel != null) {
                    this.liveChannel = liveChannel
                    sendOpenCommand(liveChannel)
                } else {
                    subscription = DeviceApi.getDeviceSettings(deviceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .checkError()
                        .subscribe({
                            // A missing settings body or channel falls back to channel 0, which
                            // sendOpenCommand then sends as mode 0.
                            this.liveChannel = it.data?.liveChannel ?: 0
                            sendOpenCommand(this.liveChannel!!)
                        }, {
                            listener.onOpenError(it)
                        })
                }
            }

            else -> {
                subscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        sendOpenCommand()
                    }
            }
        }
    }

    fun openTalkback(open: Boolean): Single<Unit> {
        // Method and payload are chosen in two separate whens over the same families. Any type
        // outside them fails the Single with ERROR_UNSUPPORTED_DEVICE before anything is sent.
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.openTalkback()
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.openTalkback()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.openTalkback()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(
                mapOf("open" to open.convert())
            )
            // W0001 takes the flag as a bare byte: 1 to open, 0 to close.
            DeviceType.W0001 -> byteArrayOf(open.convert())
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf("sn" to deviceId, "value" to open.convert())
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // The request's extra map carries the flag. Nothing goes out until the returned Single is
        // subscribed.
        return sendRequest(
            P2PRequest(RequestIdGenerator.nextRequestId(), method, payload, extra = mapOf("open" to open))
        ).map {
            // Replies may end in a NUL terminator, and only that one trailing zero byte is dropped
            // before the bytes are decoded as UTF-8 JSON. For example, a 12-byte reply whose last
            // byte is 0 is decoded from its first 11 bytes.
            val data = (if (it.payload.lastOrNull() == 0.toByte()) it.payload.dropLast(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
            JsonConverter.fromJson<P2PResponsePayload<Unit>>(
                data,
                TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
            )
        }
        .map {
            // Any non-zero code fails the Single. Each family maps its known codes to an offline
            // or unsupported error, and codes the inner when does not match fall through to the
            // generic failure below. For example, W0001 code 1008 gives device_not_online, while
            // code 99 gives operation_failed.
            if (it.code != 0) {
                when (deviceType) {
                    DeviceType.W0001 -> when (it.code) {
                            65, 1008 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                            81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when (it.code) {
                            65 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                            81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                    DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                            11 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0110 -> when (it.code) {
                            15 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    }
                    else -> {}
                }
                throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
            }
            it
        }
        .mapToUnit()
    }

    // ── Timer ──────────────────────────────────────────────────────────

    fun finishLiveTimer() {
        // Integer division truncates: a session started at 10 000 ms and finished at 75 400 ms
        // reports 65 seconds.
        if (liveStarted) {
            val diff = ((System.currentTimeMillis() - startTimeMillis) / 1000).toInt()
            listener.onDuration(diff)
            LogUtils.v("LiveSession", "live duration:$diff")
        }
        // Cleared even when the live view never started, so repeated calls after a stop report
        // nothing.
        liveStarted = false
    }

    // ── Audio / Talkback ───────────────────────────────────────────────

    fun sendAudioData(data: ByteArray): Single<Unit> {
        // Uses the same family selection as openTalkback, and unsupported types fail the Single
        // without sending.
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.sendAudio()
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.sendAudio()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.sendAudio()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.W0001 -> data
            // Device id padded with zeros to 32 bytes, followed by the audio data
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> Buffer()
                .apply {
                    // Precondition: deviceId's UTF-8 bytes must fit in 32, or the padding length
                    // 32 - size would be negative. A 16-byte id gets 16 zero bytes, so the audio
                    // starts at offset 32.
                    write(deviceId.toByteArray())
                    write(ByteArray(32 - size.toInt()){0})
                    write(data)
                }
                .readByteArray()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest(
            P2PRequest(RequestIdGenerator.nextRequestId(), method, payload)
        ).map {
            val data = (if (it.payload.lastOrNull() == 0.toByte()) it.payload.dropLast(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
            JsonConverter.fromJson<P2PResponsePayload<Unit>>(
                data,
                TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
            )
        }
        .map {
            // Error codes map exactly as in openTalkback.
            if (it.code != 0) {
                when (deviceType) {
                    DeviceType.W0001 -> when (it.code) {
                        65, 1008 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when (it.code) {
                        65 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                    DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                        11 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0110 -> when (it.code) {
                        15 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    }
                    else -> {}
                }
                throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
            }
            it
        }
        .mapToUnit()
    }

    /**
     * Treats the string as a file path and reads the whole file into memory, sending it as one
     * audio request. Read errors are thrown right here, before any Single exists.
     */
    fun sendAudioFile(uri: String): Single<Unit> {
        return sendAudioData(File(uri).readBytes())
    }

    /**
     * Fire-and-forget path for streaming talkback frames. Unsupported types return silently, and
     * every frame uses id 0 and is never added to pendingRequests, so no caller sees a reply or
     * error for it.
     */
    fun sendTalkbackData(data: ByteArray) {
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.sendTalkback()
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.sendTalkback()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.sendTalkback()
            else -> return
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.W0001 -> data
            // Device id padded with zeros to 32 bytes, followed by the talkback data
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> Buffer()
                .apply {
                    write(deviceId.toByteArray())
                    write(ByteArray(32 - size.toInt()){0})
                    write(data)
                }
                .readByteArray()
            else -> return
        }
        connection.send(
            P2PRequest(0, method, payload, lowPriority = true)
        )
    }

    // ── Controls ───────────────────────────────────────────────────────

    fun setResolution(value: Int) {
        // Fire-and-forget: the request goes straight onto the connection, so no Single reports the
        // device's reply. Unsupported types return silently.
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.setResolution()
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.setResolution()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.setResolution()
            else -> return
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(
                mapOf("value" to value)
            )
            // W0001 takes the value as one byte, which keeps only its low 8 bits (300 becomes 44).
            DeviceType.W0001 -> byteArrayOf(value.toByte())
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf("sn" to deviceId, "value" to value)
            )
            else -> return
        }
        connection.send(
            P2PRequest(RequestIdGenerator.nextRequestId(), method, payload, extra = mapOf("resolution" to value))
        )
    }

    /**
     * Only Y0910 and the P2PMethodCodes family support the white light; every other type fails the
     * Single.
     */
    fun toggleWhiteLight(open: Boolean): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0910 -> P2PMethod.P2PMethodCodes3.toggleWhiteLight()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.toggleWhiteLight()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.Y0910 -> JsonConverter.toJsonBytes(
                mapOf("value" to if (open) 1 else 0)
            )
            // Unlike Y0910's 1 and 0, this family switches the light with 5 for on and 6 for off.
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf("sn" to deviceId, "value" to (if (open) 5 else 6))
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest(
            P2PRequest(RequestIdGenerator.nextRequestId(), method, payload)
        ).map {
            val data = (if (it.payload.lastOrNull() == 0.toByte()) it.payload.dropLast(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
            JsonConverter.fromJson<P2PResponsePayload<Unit>>(
                data,
                TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
            )
        }
        .map {
            // Error codes map exactly as in openTalkback.
            if (it.code != 0) {
                when (deviceType) {
                    DeviceType.W0001 -> when (it.code) {
                        65, 1008 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when (it.code) {
                        65 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                    DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                        11 -> throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                    DeviceType.B0110 -> when (it.code) {
                        15 -> throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    }
                    else -> {}
                }
                throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
            }
            it
        }
        .mapToUnit()
    }

    // ── Response handling ──────────────────────────────────────────────

    private fun handleResponse(resp: P2PResponse) {
        // Reached only through onResponse for replies whose id equals pendingRequestId. Audio and
        // talkback frames are therefore delivered only when they carry the open command's id. Runs
        // on the UI thread.
        when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                when (resp.method) {
                    P2PMethod.P2PMethodCodes3.openCommand() -> {
                        val json = resp.payload.toJsonObject()
                        // Success needs a parsable JSON object whose r is 0. A missing object or a
                        // missing r is reported as code -666.
                        val code = json?.optInteger("r")
                        if (json != null && code != null && code == 0) {
                            liveStarted = true
                            // Channel 0 reports 0, and any other channel, or none, reports 1.
                            listener.onOpenState(if (liveChannel != null && liveChannel == 0) 0 else 1)
                        } else {
                            listener.onOpenError(P2PException(code ?: -666))
                        }
                    }
                    P2PMethod.P2PMethodCodes3.audioData() -> {
                        // The first 8 bytes of each frame are a header and are dropped. W0001
                        // frames, by contrast, are passed on whole.
                        listener.onAudioData(resp.payload.drop(8).toByteArray())
                    }
                    P2PMethod.P2PMethodCodes3.talkbackData() -> {
                        listener.onTalkbackData(resp.payload.drop(8).toByteArray())
                    }
                }
            }
            DeviceType.W0001 -> {
                when (resp.method) {
                    P2PMethod.P2PMethodCodes2.openCommand() -> {
                        val json = resp.payload.toJsonObject()
                        val code = json?.optInteger("r")
                        if (json != null && code != null && code == 0) {
                            liveStarted = true
                            // Reports 1 only when d.resolution is 106. Any other value, a missing
                            // key or a missing d gives 0.
                            listener.onOpenState(json.optJSONObject("d")?.optInt("resolution", -1)?.let { if (it == 106) 1 else 0 } ?:0)
                        } else {
                            listener.onOpenError(P2PException(code ?: -666))
                        }
                    }
                    P2PMethod.P2PMethodCodes2.audioData() -> {
                        listener.onAudioData(resp.payload)
                    }
                    P2PMethod.P2PMethodCodes2.talkbackData() -> {
                        listener.onTalkbackData(resp.payload)
                    }
                }
            }
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                when (resp.method) {
                    P2PMethod.P2PMethodCodes.openCommand() -> {
                        val json = resp.payload.toJsonObject()
                        val code = json?.optInteger("r")
                        if (json != null && code != null && code == 0) {
                            liveStarted = true
                            // Passed through unchanged: -1 when d has no resolution, and 0 when d
                            // itself is missing.
                            listener.onOpenState(json.optJSONObject("d")?.optInt("resolution", -1) ?: 0)
                        } else {
                            listener.onOpenError(P2PException(code ?: -666))
                        }
                    }
                    P2PMethod.P2PMethodCodes.audioData() -> {
                        listener.onAudioData(resp.payload.drop(8).toByteArray())
                    }
                    P2PMethod.P2PMethodCodes.talkbackData() -> {
                        listener.onTalkbackData(resp.payload.drop(8).toByteArray())
                    }
                    P2PMethod.P2PMethodCodes.audioDataWithSn() -> {
                        // Bytes 8 to 24 hold a 16-byte serial, and frames whose decoded serial
                        // differs from deviceId are dropped. The audio starts after the 32-byte
                        // header. A payload shorter than 24 bytes makes decodeToString throw.
                        val dataSn = resp.payload.decodeToString(8, 24)
                        if (dataSn == deviceId) {
                            listener.onAudioData(resp.payload.drop(32).toByteArray())
                        }
                    }
                    P2PMethod.P2PMethodCodes.talkbackDataWithSn() -> {
                        val dataSn = resp.payload.decodeToString(8, 24)
                        if (dataSn == deviceId) {
                            listener.onTalkbackData(resp.payload.drop(32).toByteArray())
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * mode is used only by the P2PMethodCodes3 family, where openLive passes the live channel. The
     * other families send a fixed open value, and W0001 also marks open in extra.
     */
    private fun sendOpenCommand(mode: Int = 0) {
        val cmd = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PRequest(
                RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.openCommand(),
                JsonConverter.toJsonBytes(
                    mapOf(
                        "open" to 1,
                        "mode" to mode,
                    )
                )
            )
            DeviceType.W0001 -> P2PRequest(
                RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes2.openCommand(), 
                byteArrayOf(1), extra = mapOf("open" to true)
            )
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PRequest(
                RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes.openCommand(), 
                JsonConverter.toJsonBytes(
                    mapOf("sn" to deviceId, "value" to 1)
                )
            )
            else -> return
        }
        // Recorded before sending so a reply arriving on another thread already matches it.
        // Unsupported types return above without touching the id, the start time or the
        // connection.
        pendingRequestId = cmd.id
        connection.send(cmd)
        startTimeMillis = System.currentTimeMillis()
    }

    /** Send a request via the Rx API. */
    fun sendRequest(request: P2PRequest): Single<P2PResponse> {
        // Cold: each subscription registers its own emitter and sends the request again. The entry
        // is added under the lock before sending, so even an immediate reply finds it. There is no
        // timeout; the Single completes only through onResponse or onRequestError.
        return Single.create<P2PResponse> { emitter ->
            synchronized(this@LiveSession) { 
                pendingRequests.add(PendingRequest(request, emitter)) 
            }
            connection.send(request)
        }
    }

    // ── P2PCallback ────────────────────────────────────────────────────

    override fun onResponse(response: P2PResponse) {
        // Completes and removes the first pending entry with the response's id. Replies whose id
        // is not pending are ignored here.
        synchronized(this@LiveSession) {
            pendingRequests.find { it.request.id == response.id }?.let {
                it.emitter.onSuccess(response)
                pendingRequests.remove(it)
            }
        }
        // Compared outside the lock, and the open reply is then handled on the UI thread.
        if (response.id == pendingRequestId) {
            ThreadUtils.runOnUiThread { handleResponse(response) }
        }
    }

    /**
     * Reports the live duration before the stop error, both on the UI thread.
     */
    override fun onConnectionClosed(error: P2PException) {
        ThreadUtils.runOnUiThread {
            finishLiveTimer()
            listener.onStopError(error)
        }
    }

    /**
     * Fails the matching Single. If the failed request is the open command, it also reports
     * onOpenError on the UI thread.
     */
    override fun onRequestError(request: P2PRequest, error: P2PException) {
        synchronized(this@LiveSession) {
            pendingRequests.find { it.request.id == request.id }?.let {
                it.emitter.onError(error)
                pendingRequests.remove(it)
            }
        }
        if (request.id == pendingRequestId) {
            ThreadUtils.runOnUiThread {
                listener.onOpenError(error)
            }
        }
    }

    override fun onStatistics(statistics: P2PStatistics) {
        val bytesPerSecond = statistics.recvBytesPerSecond
        // Negative receive rates are dropped rather than reported.
        if (bytesPerSecond < 0) return
        ThreadUtils.runOnUiThread {
            listener.onBitrate(bytesPerSecond.toLong())
        }
    }

    // ── Lifecycle ──────────────────────────────────────────────────────

    fun stopLive() {
        // Cancels a settings lookup or open delay still pending from openLive, reports the
        // duration, then sends the family's close command. The connection stays open until
        // closeConnection is called.
        subscription?.dispose()
        finishLiveTimer()
        when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
                connection.send(
                    P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.openCommand(),
                        JsonConverter.toJsonBytes(mapOf("open" to 0)))
                )
            DeviceType.W0001 ->
                connection.send(
                    P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes2.openCommand(),
                        byteArrayOf(0), extra = mapOf("open" to 0))
                )
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 ->
                connection.send(
                    P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes.openCommand(),
                        JsonConverter.toJsonBytes(mapOf("sn" to deviceId, "value" to 0)))
                )
            else -> {}
        }
    }

    /**
     * Accessing connection here creates it if it was never used, and then closes it.
     */
    fun closeConnection() {
        connection.close()
    }

    /**
     * Pairs a request with the emitter that onResponse or onRequestError completes, matched by
     * request id.
     */
    class PendingRequest(val request: P2PRequest, val emitter: SingleEmitter<P2PResponse>)
}

/** On/off flags go to the device as the byte 1 or 0. */
private fun Boolean.convert(): Byte = if (this) 1 else 0
