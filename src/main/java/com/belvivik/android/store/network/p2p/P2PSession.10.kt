package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.HashMap
import app.util2.JsonConverter
import util.toByte

/**
 * One session per device. Each public method picks the command code and payload layout from
 * deviceType. Unsupported types get P2PException(-1003) and send nothing.
 */
class P2PSession(
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams,
) : P2PCallback {

    fun setCameraSwitchStatus(status: Int): Single<Unit> = when (deviceType) {
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
            val method = P2PMethod.P2PMethodCodes3.setCameraSwitchStatus()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    // status is forwarded as {"value": status} with no range check.
                    val jsonBytes = JsonConverter.toJsonBytes(mapOf("value" to status))
                    val request = P2PRequest(
                        request_id = RequestIdGenerator.nextRequestId(),
                        cmd = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    fun setCryDetection(status: Int): Single<Unit> = when (deviceType) {
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
            val method = P2PMethod.P2PMethodCodes3.setCryDetection()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    val jsonBytes = JsonConverter.toJsonBytes(mapOf("value" to status))
                    val request = P2PRequest(
                        request_id = RequestIdGenerator.nextRequestId(),
                        cmd = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    fun getPIRInfo(): Single<PIRInfo> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.getPIRInfo()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.getPIRInfo()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // W0001 takes an empty payload. The other supported models must be told the device serial
        // via "sn".
        val jsonBytes = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId
                )
            )

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val request = P2PRequest(
            request_id = RequestIdGenerator.nextRequestId(),
            cmd = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<PIRInfo>()
            .checkError(
                deviceType = deviceType,
            )
            .extractData()
            .map(PIRInfo::mapToPirInfo)
    }

    fun setDetectionZone(
        value: List<List<Double>>,
        useWidthAndHeight: Boolean,
    ): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.setDetectionZone()
            // Y0110 is absent from this group, so this method returns the unsupported-device error
            // for it. setDetectionZoneY0510 does accept Y0110.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.setDetectionZone()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                if (useWidthAndHeight) {
                    P2PMethod.P2PMethodCodes.setDetectionZoneWithSize()
                } else {
                    P2PMethod.P2PMethodCodes.setDetectionZone()
                }
            }

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val jsonBytes = when (deviceType) {
            // W0001 sends the zone list as a bare top-level JSON array. For W0001 and the
            // P2PMethodCodes3 group, useWidthAndHeight has no effect on either the command or the
            // payload.
            DeviceType.W0001 -> JsonConverter.toJsonBytes(value)
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(
                mapOf(
                    "mdinfo" to mapOf(
                        "rect" to value,
                    )
                )
            )

            DeviceType.Y0410, DeviceType.Y0420 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to if (useWidthAndHeight) {
                        // Here "value" is itself a JSON string nested inside the outer JSON
                        // object, not a nested object. The fixed width/height pair is sent only
                        // when useWidthAndHeight is set.
                        JsonConverter.toJson(
                            mapOf(
                                "zones" to value,
                                "width" to 2303,
                                "height" to 1295,
                            )
                        )
                    } else {
                        JsonConverter.toJson(value)
                    },
                )
            )

            // Same layout as Y0410/Y0420, but with a different fixed width/height pair.
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to if (useWidthAndHeight) {
                        JsonConverter.toJson(
                            mapOf(
                                "zones" to value,
                                "width" to 2047,
                                "height" to 1535,
                            )
                        )
                    } else {
                        JsonConverter.toJson(value)
                    },
                )
            )

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val request = P2PRequest(
            request_id = RequestIdGenerator.nextRequestId(),
            cmd = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<Any>()
            .checkError(
                deviceType = deviceType,
            )
            .mapToUnit()
    }

    /**
     * Sends the caller's list as "mdinfo" directly, without the {"rect": ...} wrapper that
     * setDetectionZone adds.
     */
    fun setDetectionZoneY0510(value: List<Any>): Single<Unit> = when (deviceType) {
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
            val method = P2PMethod.P2PMethodCodes3.setDetectionZone()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    val jsonBytes = JsonConverter.toJsonBytes(
                        mapOf(
                            "mdinfo" to value,
                        )
                    )
                    val request = P2PRequest(
                        request_id = RequestIdGenerator.nextRequestId(),
                        cmd = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    fun getRecordingDuration(): Single<Int> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.getRecordingDuration()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.getRecordingDuration()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // Same split as getPIRInfo: an empty payload for W0001, and {"sn": deviceId} for the rest.
        val jsonBytes = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId
                )
            )

            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val request = P2PRequest(
            request_id = RequestIdGenerator.nextRequestId(),
            cmd = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<Int>()
            .checkError(
                deviceType = deviceType,
            )
            .extractData()
            .map(Int::mapToCode)
    }

    @Suppress("LiftReturnOrAssignment")
    fun setDismountAlertEnabled(enabled: Boolean): Single<Unit> = when (deviceType) {
        DeviceType.W0001 -> {
            val request = P2PRequest(
                request_id = RequestIdGenerator.nextRequestId(),
                cmd = P2PMethod.P2PMethodCodes2.setDismountAlertEnabled(),
                payload = byteArrayOf(enabled.toByte()),
                extra = mapOf("enabled" to enabled),
            )
            // Unlike the other branch, this one extracts the Boolean response data before mapping
            // to Unit, so errors from extractData propagate here.
            sendRequest(request).asPayload<Boolean>()
                .checkError(
                    deviceType = deviceType,
                )
                .extractData()
                .map(Boolean::mapToUnit)
        }

        DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
            val request = P2PRequest(
                request_id = RequestIdGenerator.nextRequestId(),
                cmd = P2PMethod.P2PMethodCodes.setDismountAlertEnabled(),
                payload = JsonConverter.toJsonBytes(
                    mapOf(
                        "sn" to connectParams.deviceId,
                        "value" to enabled.toByte(),
                    )
                ),
            )
            sendRequest(request).asPayload<Any>()
                .checkError(
                    deviceType = deviceType,
                )
                .mapToUnit()
        }

        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * The Single is cold. The request is built before this call, so every subscription, including
     * a retry, enqueues the same P2PRequest again with the same request_id.
     */
    private fun sendRequest(request: P2PRequest): Single<P2PResponse> =
        Single.create { emitter ->
            emitter.executeSafely { this.enqueueRequest(P2PSession.PendingRequest(request, it)) }
        }

    companion object {
        // One shared session per device id
        private val sessionCache = HashMap<String, P2PSession>()

        fun getOrCreate(
            deviceType: DeviceType,
            connectParams: P2PConnectParams,
        ): P2PSession =
            synchronized(this) {
                // The cache is keyed by device id only. A later call with the same id but a
                // different deviceType or connectParams gets the first session back unchanged.
                val session = sessionCache[connectParams.deviceId]
                    ?: P2PSession(deviceType, connectParams)
                // Writing back an existing entry changes nothing. It only stores the new session
                // on a miss.
                sessionCache[connectParams.deviceId] = session
                session
            }

        /**
         * Sessions already handed out stay with their holders. The next getOrCreate for that id
         * builds a fresh session.
         */
        fun clear() = synchronized(this) { sessionCache.clear() }
    }

    /**
     * Pairs a queued request with the emitter that completes the caller's Single.
     */
    class PendingRequest(
        val request: P2PRequest,
        val emitter: SingleEmitter<P2PResponse>,
    )
}
