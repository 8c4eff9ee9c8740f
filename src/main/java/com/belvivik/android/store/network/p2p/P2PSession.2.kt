package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.HumanDetectionMode
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import app.util2.BooleanToIntConverter
import app.util2.JsonConverter
import io.reactivex.Single

/**
 * Each public call picks a command and payload encoding from deviceType and returns a Single.
 * Unsupported types get a Single.error with code -1003 instead of a thrown exception, so callers
 * see it in onError and no request is sent.
 */
class P2PSession(val deviceType: DeviceType, val connectParams: P2PConnectParams) : P2PCallback {

    fun setHumanDetectionMode(value: HumanDetectionMode): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.humanDetectionMode()
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethod.SerialJson.humanDetectionMode()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // This list must match the command selection above. A type handled there but not here
        // still ends in the -1003 error.
        val payloadBytes = when (deviceType) {
            // W0001 takes the raw enum ordinal as a single byte, so reordering HumanDetectionMode
            // changes what the device receives; for example, the third constant is sent as 2.
            DeviceType.W0001 -> byteArrayOf(value.ordinal.toByte())
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value.ordinal))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // Every request gets a fresh id from RequestIdGenerator. The "mode" entry in params
        // repeats the ordinal already encoded in payloadBytes.
        return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, params = mapOf("mode" to value.ordinal)))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()
    }

    fun setHumanSensibility(sensibility: Int): Single<Unit> {
        return when (deviceType) {
            // Only these Json-protocol models accept human sensibility; all others fail with -1003
            // before any request is built.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.Json.humanSensibility()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(mapOf("value" to sensibility))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun getRingtoneList(): Single<List<String>> {
        return when (deviceType) {
            // Only B0110 lists ringtones, and its payload identifies the device by its id as "sn".
            DeviceType.B0110 -> {
                val command = P2PMethod.Json.ringtoneList()
                val payloadBytes = when (deviceType) {
                    DeviceType.B0110 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .extractData()
                        .map { data -> data.toRingtoneList() }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setHumanStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.Json.humanStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setLightEnabled(enabled: Boolean): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.Y0110 -> P2PMethod.Json.lightEnabled()
            DeviceType.Y0210 -> P2PMethod.SerialJson.lightEnabled()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val payloadBytes = when (deviceType) {
            // The flag is encoded as 1 or 0 rather than as a JSON boolean.
            DeviceType.Y0110 -> JsonConverter.toJsonBytes(mapOf("value" to if (enabled) 1 else 0))
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to if (enabled) 1 else 0))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, params = mapOf("enabled" to enabled)))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()
    }

    fun getSDCardInfo(): Single<SDInfo> {
        val command = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.sdCardInfo()
            DeviceType.B0210 -> P2PMethod.SerialJson.sdCardInfo()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.W0001, DeviceType.B0210 -> {
                // Both supported types query SD card info with an empty payload.
                val payloadBytes = ByteArray(0)
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .map { payload -> payload.toSDInfo() }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setLightEnabledW0001(enabled: Boolean): Single<Unit> {
        return when (deviceType) {
            DeviceType.W0001 -> {
                val command = P2PMethod.Binary.lightEnabled()
                val payloadBytes = when (deviceType) {
                    // W0001 takes the flag as a single byte produced by BooleanToIntConverter, not
                    // as JSON.
                    DeviceType.W0001 -> byteArrayOf(BooleanToIntConverter.convert(enabled))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, params = mapOf("enabled" to enabled)))
                        .asPayload()
                        .checkError(deviceType)
                        .extractData()
                        .map { Unit }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * This when has no else branch, so it must stay exhaustive over DeviceType; a new device type
     * fails to compile until it is routed here, unlike the other methods, which return an
     * "Unsupported device" error.
     */
    fun getSignal(): Single<Signal> {
        return when (deviceType) {
            // These models report their signal as part of the device info
            DeviceType.W0001,
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210,
            DeviceType.B0110 -> {
                // These models have no separate signal command. The signal is derived from a
                // device info response, so each call costs a full info query.
                getDeviceInfo()
                        .map { info -> info.toSignal() }
            }
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                // Json-protocol models query the signal directly with an empty payload and read it
                // from the response data.
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.Json.signal(), ByteArray(0)))
                        .asPayload()
                        .checkError(deviceType)
                        .extractData()
                        .map { data -> data.toSignal() }
            }
            DeviceType.B0210 -> {
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.SerialJson.signal(), ByteArray(0)))
                        .asPayload()
                        .map { payload -> payload.toSignal() }
            }
        }
    }

    fun setLightsHumanStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsHumanStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setLightsMotionStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsMotionStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setLightsTime(time: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsTime()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to time))
                    else -> return Single.error(P2PException(-1003, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

}
