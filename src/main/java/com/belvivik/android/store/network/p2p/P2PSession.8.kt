package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.DeviceType.*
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

/**
 * Every call builds a P2PRequest with a fresh id from RequestIdGenerator. A device type a call
 * does not support gets Single.error(P2PException(-1003)), or -1 from startFileUpload, and nothing
 * is sent.
 */
internal class P2PSession(
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams,
) : P2PCallback {

    // Returns the id of the sent request, or -1 when the device type has no file upload.
    fun startFileUpload(filename: String, start: Int): Int =
        when (deviceType) {
            // Same device set as rebootDevice; a change to one list is not reflected in the other.
            Y0310, Y0510, Y0110, Y0910, BA530, BA531, BA540 ->
                P2PRequest(
                    RequestIdGenerator.nextRequestId(),
                    P2PMethod.Lock.startFileUpload(),
                    JsonConverter.toJsonBytes(
                        mapOf(
                            "filename" to filename,
                            "start" to start,
                            "interval" to 0,
                        )
                    ),
                ).also {
                    // This uses sendRequest, not sendRequest2, so no response is awaited here. The
                    // returned id is the only way for a caller to match later replies.
                    sendRequest(it)
                }.id
            else -> -1
        }

    fun resetDirectional(): Single<Unit> {
        // The method and payload whens must list the same device types. A type present in only one
        // of them still ends in the -1003 error.
        val method = when (deviceType) {
            Y0110, Y0910, BA530, BA531 -> P2PMethod.Lock.resetDirectional()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            Y0110, Y0910, BA530, BA531 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                bytes,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun thoroughClearFaceData(): Single<Unit> {
        val method = when (deviceType) {
            BA540, Y0611 -> P2PMethod.Lock.thoroughClearFaceData()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            BA540, Y0611 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                bytes,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun getConnectionMode(): Single<Int> {
        val method = when (deviceType) {
            BA002 -> P2PMethod.Hub.getConnectionMode()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            BA002 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                bytes,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .extractData()
            .map { data -> data.toString().toInt() }
    }

    fun removeDeviceSDAllDay(sn: String, value: String): Single<Unit> {
        val method = when (deviceType) {
            // Locks and the hub use different methods and payloads for the same operation, so the
            // two whens below must stay paired per type.
            Y0510, Y0110, Y0611, Y0910, BA530, BA531 -> P2PMethod.Lock.removeDeviceSDAllDay()
            BA002 -> P2PMethod.Hub.removeDeviceSDAllDay()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            Y0510, Y0110, Y0611, Y0910, BA530, BA531 -> JsonConverter.toJsonBytes(
                mapOf("value" to value)
            )
            // The hub also needs the target sn, while the lock payload carries only value.
            BA002 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to sn,
                    "value" to value,
                )
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun removeRingtone(value: Int): Single<Unit> {
        val method = when (deviceType) {
            BA002 -> P2PMethod.Hub.removeRingtone()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            BA002 -> JsonConverter.toJsonBytes(mapOf("value" to value))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun unbindCamera(subscriptionId: String?): Single<Unit> {
        val method = when (deviceType) {
            BA002P, BP521, B0110 -> P2PMethod.Hub.unbindCamera()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            // The sn always comes from connectParams.deviceId, not from the caller. A null
            // subscriptionId is put into the map as null.
            BA002P, BP521, B0110 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "subscription_id" to subscriptionId,
                )
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun unbindB0110(): Single<Unit> {
        val method = when (deviceType) {
            BA540P -> P2PMethod.Lock.unbindB0110()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            // Addressed by this session's own device id, the same way as unbindCamera.
            BA540P -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                )
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Written as one expression, so the unsupported case is the else branch and not an early
     * return.
     */
    fun rebootDevice(): Single<Unit> =
        when (deviceType) {
            Y0310, Y0510, Y0110, Y0910, BA530, BA531, BA540 ->
                sendRequest2(
                    P2PRequest(
                        RequestIdGenerator.nextRequestId(),
                        P2PMethod.Lock.rebootDevice(),
                        ByteArray(0),
                    )
                ).asPayload()
                    .checkError(deviceType = deviceType)
                    .mapToUnit()
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }

    fun unbindAllCameras(): Single<Unit> {
        val method = when (deviceType) {
            BA002 -> P2PMethod.Hub.unbindAllCameras()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            BA002 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun unbindAllB0110(): Single<Unit> {
        val method = when (deviceType) {
            BA540 -> P2PMethod.Lock.unbindAllB0110()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val req = when (deviceType) {
            BA540 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            ),
        ).asPayload()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * This when has no else, so each DeviceType value needs a branch here and in the payload when
     * below. A newly added type will not compile until both are filled in.
     */
    fun getDeviceInfo(): Single<*> {
        val method = when (deviceType) {
            Y0310 -> P2PMethod.Basic.getDeviceInfo()
            Y0510, Y0110, BA540, Y0611, Y0910, BA530,
            BA531 -> P2PMethod.Lock.getDeviceInfo()
            BA002P, BP521, B0110, BA002 -> P2PMethod.Hub.getDeviceInfo()
            BA540P -> P2PMethod.Lock.getDeviceInfoBySn()
        }
        val req = when (deviceType) {
            Y0310 -> ByteArray(0)
            Y0510, Y0110, BA540, Y0611, Y0910, BA530,
            BA531 -> ByteArray(0)
            BA002P, BP521, B0110 -> JsonConverter.toJsonBytes(
                mapOf("sn" to connectParams.deviceId)
            )
            // BA002 gets an empty JSON map, not the zero-length payload the locks get, even though
            // it uses the same Hub method as the sn-carrying hubs.
            BA002 -> JsonConverter.toJsonBytes(emptyMap<String, Any>())
            // BA540P is looked up by its own sn through getDeviceInfoBySn rather than the plain
            // Lock method.
            BA540P -> JsonConverter.toJsonBytes(
                mapOf("sn" to connectParams.deviceId)
            )
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                req,
            ),
        ).asPayload()
            .checkError(deviceType = deviceType)
            .extractData()
    }
}
