package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonObject
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.android.store.util.EventReporter
import com.belvivik.android.store.util.MuxerPacketSink
import com.belvivik.android.store.util.TrackManager
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PEvent
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PTargetRequest
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import app.util2.BooleanToIntConverter
import app.util2.JsonConverter
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Sends device commands over P2P and receives connection callbacks. Each command is checked
 * against the device type first, and unsupported types get a Single that fails with code -1003
 * rather than a thrown exception.
 */
class P2PSession(val deviceType: DeviceType, val connectParams: P2PConnectParams, val pendingRequests: ArrayList<PendingRequest>, val downloader: P2PDownloader

) : P2PCallback {

    /**
     * Links a sent request to the emitter of the Single waiting for it. Entries are matched by
     * request id, so ids must be unique among pending requests.
     */
    class PendingRequest(val request: P2PRequest, val emitter: SingleEmitter<Any>)

    /**
     * Resolves to true only when the device returns 1. Any other integer gives false.
     */
    fun isDismountAlertEnabled(): Single<*> {
        val method: P2PMethod
        when (deviceType) {
            DeviceType.Q1 -> // Q1 schema: send empty payload.
                method = P2PMethod.P2PMethodCodes2.isDismountAlertEnabled()

            DeviceType.Q6L, DeviceType.Q6, DeviceType.Q6LS -> method = P2PMethod.P2PMethodCodes.isDismountAlertEnabled()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        /**
         * This must list the same device types as the method selection above, otherwise a
         * supported device would still fail as unsupported. Q1 takes an empty payload, and the Q6
         * family identifies the device by serial.
         */
        val payload: ByteArray
        when (deviceType) {
            DeviceType.Q1 -> payload = ByteArray(0)
            DeviceType.Q6L, DeviceType.Q6, DeviceType.Q6LS -> payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        /**
         * Each request gets a fresh id so that later callbacks can be matched to it.
         */
        return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
            .asPayload()
            .checkError(deviceType)
            .extractData<Int>()
            .map { it == 1 }
    }

    fun setTracking(value: Int): Single<*> {
        when (deviceType) {
            DeviceType.Q7, DeviceType.Q8, DeviceType.Q9, DeviceType.Q10S -> {
                val method = P2PMethod.P2PMethodCodes3.setTracking()
                val payload: ByteArray
                when (deviceType) {
                    DeviceType.Q7, DeviceType.Q8, DeviceType.Q9, DeviceType.Q10S -> payload = JsonConverter.toJsonBytes(mapOf("value" to value))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun downloadVideo(filePath: String, destination: String): Single<*> {
        // V1 connections stream the file through a MuxerPacketSink writing to destination. Other
        // versions hand the whole download to downloader and skip the error check and result
        // mapping below.
        if (connectParams.version === P2PVersion.V1) {
            return this.sendRequest2(P2PTargetRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes2.downloadVideo(), JsonConverter.toJsonBytes(mapOf("n" to filePath)), params = mapOf("filename" to filePath), destination = destination, sink = MuxerPacketSink(destination))
            )
                .asPayload()
                .checkError(deviceType, 1)
                .extractData<Any>()
                .map { it.toString() }
        } else {
            return downloader.download(filePath, destination)
        }
    }

    fun setVdThreshold(vdThreshold: Int): Single<*> {
        when (deviceType) {
            DeviceType.Q7, DeviceType.Q8, DeviceType.Q9 -> {
                val method = P2PMethod.P2PMethodCodes3.setVdThreshold()
                val payload: ByteArray
                when (deviceType) {
                    DeviceType.Q7, DeviceType.Q8, DeviceType.Q9 -> payload = JsonConverter.toJsonBytes(mapOf("vd_threshold" to vdThreshold))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * Runs under the session lock so the lookup and removal cannot interleave with other access to
     * pendingRequests that also holds this lock. If no entry matches, for example because it was
     * already settled, the error is dropped. Only the first entry with that id is failed and
     * removed.
     */
    override fun onRequestError(request: P2PRequest, error: P2PException) {
        synchronized(this) {
            val pending = this.pendingRequests.firstOrNull { it.request.id == request.id }
            if (pending != null) {
                pending.emitter.onError(error)
                this.pendingRequests.remove(pending)
            }
        }
    }

    /**
     * Every event is tracked, but only "connect" operations are also sent to EventReporter.
     */
    override fun onEvent(event: P2PEvent) {
        val eventData = JsonObject()
        eventData.addProperty("sn", event.deviceId)
        eventData.addProperty("mode", event.mode)
        eventData.addProperty("operation", event.operation)
        eventData.addProperty("result", event.result)
        eventData.addProperty("time", event.duration)
        // Any state where this check is false is reported as "wifi", not just actual Wi-Fi.
        eventData.addProperty("network", if (NetworkUtils.g()) "cellular" else "wifi")
        TrackManager.track("p2p_connection", eventData)
        if (event.operation == "connect") {
            EventReporter.captureDefaults("P2P", tags = mapOf(
                "sn" to event.deviceId,
                "mode" to event.mode,
                "operation" to event.operation,
                "result" to event.result,
                "time" to event.duration.toString(),
            ), extras = mapOf("detail" to event.detail))
        }
    }

    fun isLightEnabled(): Single<*> {
        val method: P2PMethod
        when (deviceType) {
            DeviceType.Q1 -> // Q1 schema: send empty payload.
                method = P2PMethod.P2PMethodCodes2.isLightEnabled()

            DeviceType.Q6LS -> method = P2PMethod.P2PMethodCodes.isLightEnabled()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // As above, the payload types must match the method selection. Only Q6LS in its family
        // supports this query.
        val payload: ByteArray
        when (deviceType) {
            DeviceType.Q1 -> payload = ByteArray(0)
            DeviceType.Q6LS -> payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
            .asPayload()
            .checkError(deviceType)
            .extractData<Int>()
            .map { it == 1 }
    }

    fun setVehicleStatus(value: Int): Single<*> {
        when (deviceType) {
            DeviceType.Q3, DeviceType.Q4 -> {
                val method = P2PMethod.P2PMethodCodes3.setVehicleStatus()
                val payload: ByteArray
                when (deviceType) {
                    DeviceType.Q3, DeviceType.Q4 -> payload = JsonConverter.toJsonBytes(mapOf("value" to value))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun faceOpen(value: Boolean): Single<*> {
        when (deviceType) {
            DeviceType.Q3, DeviceType.Q4 -> {
                val method = P2PMethod.P2PMethodCodes3.faceOpen()
                val payload: ByteArray
                when (deviceType) {
                    // The device expects the flag as a number, not a JSON boolean.
                    DeviceType.Q3, DeviceType.Q4 -> payload = JsonConverter.toJsonBytes(mapOf("value" to BooleanToIntConverter.toInt(value)))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setVideoQuality(quality: VideoQuality): Single<*> {
        when (deviceType) {
            DeviceType.Q6L, DeviceType.Q6, DeviceType.Q6LS -> {
                val method = P2PMethod.P2PMethodCodes.setVideoQuality()
                val payload: ByteArray
                when (deviceType) {
                    // The Q6 family also needs the serial alongside the quality fields.
                    DeviceType.Q6L, DeviceType.Q6, DeviceType.Q6LS -> payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "res" to quality.resolution, "codec" to quality.codec))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun faceUpdateName(profileId: String, name: String): Single<*> {
        when (deviceType) {
            DeviceType.Q3, DeviceType.Q4 -> {
                val method = P2PMethod.P2PMethodCodes3.faceUpdateName()
                val payload: ByteArray
                when (deviceType) {
                    DeviceType.Q3, DeviceType.Q4 -> payload = JsonConverter.toJsonBytes(mapOf("profile_id" to profileId, "name" to name))

                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .mapToUnit()
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * Unlike the other queries, this one returns the raw integer instead of a boolean. Reading it
     * as Number accepts whatever numeric type the payload parses into, so 1.0 becomes 1 (fractions
     * are truncated).
     */
    fun isLightOn(): Single<*> {
        when (deviceType) {
            DeviceType.Q4 -> {
                val method = P2PMethod.P2PMethodCodes3.isLightOn()
                val payload: ByteArray
                when (deviceType) {
                    DeviceType.Q4 -> payload = ByteArray(0)
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload()
                    .checkError(deviceType)
                    .extractData<Number>()
                    .map { it.toInt() }
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }
}
