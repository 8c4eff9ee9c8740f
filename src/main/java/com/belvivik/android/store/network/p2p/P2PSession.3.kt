package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import io.reactivex.Single
import app.util2.JsonConverter
import util.toInt

/**
 * Each session is tied to one device type and its connect params. Every method picks the request
 * method and payload encoding from deviceType. Unsupported types get a Single.error with
 * P2PException -1003, and no request is sent.
 */
public class P2PSession public constructor(public val deviceType: DeviceType, public val connectParams: P2PConnectParams) : P2PCallback {
    /**
     * Set motion status
     */

    public fun setMotionStatus(value: Int): Single<Unit> = when (deviceType) {
        // Motion status is only supported on these seven camera types.
        DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
            val method = P2PMethod.Camera.setMotionStatus()
            when (deviceType) {
                DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                    sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = JsonConverter.jsonBytes(mapOf("value" to value))))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .mapToUnit()
                }
                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * Get the current state of the sound detection.
     */

    public fun getSoundDetection(): Single<Boolean> = when (deviceType) {
        DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
            val method = P2PMethod.Camera.getSoundDetection()
            when (deviceType) {
                DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                    sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = ByteArray(0)))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .extractData<Int>()
                            .map { soundDetection: Int ->
                                when (soundDetection) {
                                    // Any reported value other than 0 or 1 fails the Single with
                                    // the IllegalStateException thrown by error(), rather than
                                    // falling back to a default.
                                    0 -> true
                                    1 -> false
                                    else -> error("Unknown sound detection status: $soundDetection")
                                }
                            }
                }
                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * Set night vision mode
     */

    public fun setNightVision(value: Int): Single<Unit> {
        // Unsupported types return before a request id is taken, so an unsupported call never
        // consumes an id or sends anything.
        val method = when (deviceType) {
            DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> P2PMethod.Camera.setNightVision()
            DeviceType.DS02, DeviceType.DY01 -> P2PMethod.Station.nightVision()
            DeviceType.W3000 -> P2PMethod.Station.nightVisionLegacy()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                JsonConverter.jsonBytes(mapOf("value" to value))
            }
            DeviceType.DS02, DeviceType.DY01, DeviceType.W3000 -> {
                // Station methods address the target device by "sn" (connectParams.deviceId).
                // W3000 uses the legacy method but the same station payload shape.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // Each call takes a fresh request id. checkError gets deviceType so errors are handled per
        // type. The response body is then discarded.
        return sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }

    /**
     * Send the B0110 bind command
     */

    public fun bindB0110(): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.B0110 -> P2PMethod.Camera.bindB0110()
            // On B0210 this sends the same Station.bindCamera request as bindCamera().
            DeviceType.B0210 -> P2PMethod.Station.bindCamera()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.B0110 -> {
                // This is an encoded empty map, which differs from the zero-length ByteArray(0)
                // payload used by the getters.
                JsonConverter.jsonBytes(emptyMap())
            }
            DeviceType.B0210 -> {
                JsonConverter.jsonBytes(emptyMap())
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }

    public fun setPIRDelayTime(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BK210 -> P2PMethod.Binary.setPIRDelayTime()
            DeviceType.DS02, DeviceType.DY01, DeviceType.W3000 -> P2PMethod.Station.setPIRDelayTime()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.BK210 -> {
                // BK210 takes one raw byte, not JSON, so only the low 8 bits of value are sent.
                // For example, 300 is sent as 44 and -1 as 0xFF.
                byteArrayOf(value.toByte())
            }
            DeviceType.DS02, DeviceType.DY01, DeviceType.W3000 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }

    /**
     * Bind the camera
     */

    public fun bindCamera(): Single<Unit> = when (deviceType) {
        DeviceType.B0210 -> {
            val method = P2PMethod.Station.bindCamera()
            when (deviceType) {
                DeviceType.B0210 -> {
                    sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = JsonConverter.jsonBytes(emptyMap())))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .mapToUnit()
                }
                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * Get the camera's current time zone.
     */

    public fun getTimeZone(): Single<String> = when (deviceType) {
        // W0001 has no dedicated time-zone request, so the zone is read from the device info
        // response.
        DeviceType.W0001 -> getDeviceInfo().map { deviceInfo -> deviceInfo.timeZone }
        DeviceType.B0210 -> {
            // B0210 reports the zone as an Int and it is returned in decimal form, e.g. 8 becomes
            // "8". Callers should not assume one string format across device types.
            sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                    method = P2PMethod.Station.getTimeZone(),
                    payload = ByteArray(0)))
                    .asPayload()
                    .checkError(deviceType = deviceType)
                    .extractData<Int>()
                    .map { timeZone: Int -> timeZone.toString() }
        }
        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * Set PIR to on/off
     */

    public fun setPIREnabled(enabled: Boolean): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BK210 -> P2PMethod.Binary.setPIREnabled()
            // B0110 is not listed here, so enabling PIR on it yields the unsupported-device error
            // even though its sensibility can be set.
            DeviceType.C0210, DeviceType.C0310, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> P2PMethod.Camera.setPIREnabled()
            DeviceType.DS02, DeviceType.DY01 -> P2PMethod.Station.setPIREnabled()
            DeviceType.W3000 -> P2PMethod.Station.setPIREnabled()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.BK210 -> {
                // BK210 takes a raw single-byte payload instead of a JSON body.
                byteArrayOf(enabled.toInt())
            }
            DeviceType.C0210, DeviceType.C0310, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                // Camera types nest the flag as mdinfo.open, while station types put it in a flat
                // "value" field.
                JsonConverter.jsonBytes(mapOf("mdinfo" to mapOf("open" to enabled.toInt())))
            }
            DeviceType.DS02, DeviceType.DY01 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to enabled.toInt()))
            }
            DeviceType.W3000 -> {
                // W3000 also needs its model string, taken from deviceType.value, next to sn and
                // value.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to enabled.toInt(), "model" to deviceType.value))
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
                extra = mapOf("enabled" to enabled)))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }

    /**
     * Cancel the long directional control operation
     */

    public fun cancelDirectionalControlLong(): Single<Unit> = when (deviceType) {
        // B0110 is left out of directional control, unlike motion status and night vision.
        DeviceType.C0210, DeviceType.C0310, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
            val method = P2PMethod.Camera.cancelDirectionalControlLong()
            when (deviceType) {
                DeviceType.C0210, DeviceType.C0310, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                    sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = ByteArray(0)))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .mapToUnit()
                }
                else -> Single.error(P2PException(-1003, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(-1003, "Unsupported device"))
    }

    /**
     * Set PIR sensibility. W3000 also requires to provide the radar value
     */

    public fun setPIRSensibility(value: Int, radar: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BK210 -> P2PMethod.Binary.setPIRSensibility()
            // Camera types send a bare {"value"} body without sn, because the camera is the target
            // itself.
            DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> P2PMethod.Camera.setPIRSensibility()
            DeviceType.DS02, DeviceType.DY01 -> P2PMethod.Station.setPIRSensibility()
            DeviceType.W3000 -> P2PMethod.Station.setPIRSensibility()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.BK210 -> {
                byteArrayOf(value.toByte())
            }
            DeviceType.C0210, DeviceType.C0310, DeviceType.B0110, DeviceType.D0110, DeviceType.D0120, DeviceType.S1000, DeviceType.S1100 -> {
                JsonConverter.jsonBytes(mapOf("value" to value))
            }
            DeviceType.DS02, DeviceType.DY01 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            DeviceType.W3000 -> {
                // Only W3000 receives radar. For every other type the radar argument is ignored.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId,
                        "value" to value,
                        "radar" to radar))
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(request = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
                extra = mapOf("sensitivity" to value)))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }
}
