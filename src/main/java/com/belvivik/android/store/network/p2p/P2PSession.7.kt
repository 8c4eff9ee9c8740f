package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Watermark
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import app.util2.JsonConverter
import io.reactivex.Single
import java.util.ArrayList

/**
 * Each session is bound to one device type and its connect params, and every request picks its
 * method code and payload by that type. Types a call doesn't support get a failed Single carrying
 * P2PException -1003, so nothing is sent and no exception is thrown.
 */
class P2PSession(
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams
) : P2PCallback {

    /**
     * Only Y0110 and Y0910 support this. mode and profileId are sent as JSON keys "mode" and
     * "profile_id".
     */
    fun openPersonalized(mode: Int, profileId: String): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethod.P2PMethodCodes3.openPersonalized()
            else -> {
                // The return leaves the whole function, not only the when, so the payload lookup
                // and the send never run.
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        // This list must name the same device types as the method lookup above. A type added to
        // only one of them still fails with -1003.
        val payload = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "mode" to mode,
                        "profile_id" to profileId,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        // Every request gets a new id from RequestIdGenerator.nextId(). checkError is given
        // deviceType after the payload is typed and before the result is mapped.
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * The reply is an Int and only 1 maps to true, so 0 or any other code reads as false.
     */
    fun getCameraLightStatus(): Single<Boolean> {
        val method = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.getCameraLightStatus()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> byteArrayOf()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Int>()
            .checkError(deviceType = deviceType)
            .extractData()
            .map { it == 1 }
    }

    /**
     * Unsupported device types fall into the empty else and return silently. This call reports no
     * -1003 error, unlike the others.
     */
    fun syncState() {
        when (deviceType) {
            // Fire-and-forget request; no response is awaited
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,

            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                // This uses sendRequest and not sendRequest2, and its result is dropped.
                sendRequest(
                    P2PRequest(
                        requestId = RequestIdGenerator.nextId(),
                        method = P2PMethod.P2PMethodCodes3.syncState(),
                        payload = byteArrayOf(),
                    )
                )
            }
            else -> {
            }
        }
    }

    /**
     * Only 1 maps to true, the same as getCameraLightStatus, and it uses the same device set.
     */
    fun getCameraSwitchStatus(): Single<Boolean> {
        val method = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.getCameraSwitchStatus()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> byteArrayOf()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Int>()
            .checkError(deviceType = deviceType)
            .extractData()
            .map { it == 1 }
    }

    /**
     * The time format is sent as null for the first device group and is never read for the second.
     */
    fun setWatermarkMode(mode: Watermark.Mode): Single<Unit> {
        return setWatermarkMode(mode, null)
    }

    /**
     * The two device groups use different method code families and different JSON shapes. The
     * first group sends "osd" and "time_format"; the second sends the device id as "sn" and the
     * mode as "value", and ignores format.
     */
    fun setWatermarkMode(
        mode: Watermark.Mode,
        format: Watermark.TimeFormat?,
    ): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.setWatermarkMode()
            DeviceType.Y0400_3,
            DeviceType.Y0500_2,
            DeviceType.Y0510_2 -> P2PMethod.P2PMethodCodes.setWatermarkMode()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "osd" to mode.value,
                        "time_format" to format?.value,
                    )
                )
            }
            DeviceType.Y0400_3,
            DeviceType.Y0500_2,
            DeviceType.Y0510_2 -> {
                // Under "sn" this sends connectParams.deviceId, the same field that setVolume
                // sends for Y0300.
                JsonConverter.toBytes(
                    mapOf(
                        "sn" to connectParams.deviceId,
                        "value" to mode.value,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Y0100, BA520 and Y0300 each use their own method code family and payload encoding: Y0100
     * sends one raw byte, BA520 sends JSON {"value"}, and Y0300 sends JSON {"sn", "value"}.
     */
    fun setVolume(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0100 -> P2PMethod.P2PMethodCodes2.setVolume()
            DeviceType.BA520 -> P2PMethod.P2PMethodCodes.setVolume()
            DeviceType.Y0300 -> P2PMethod.P2PMethodCodes3.setVolume()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            // Only the low 8 bits of value are sent to Y0100, so 300 goes out as 44 and -1 as
            // 0xFF. The properties below still carry the full Int.
            DeviceType.Y0100 -> byteArrayOf(value.toByte())
            DeviceType.BA520 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "value" to value,
                    )
                )
            }
            DeviceType.Y0300 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "sn" to connectParams.deviceId,
                        "value" to value,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        // The volume goes into properties for every supported type, as well as into the payload.
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
                properties = mapOf(
                    "volume" to value
                ),
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Only BA530, BA531 and BA540 support this. The value is sent unchanged under "volume_detect".
     */
    fun setVolumeDetection(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.setVolumeDetection()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "volume_detect" to value,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Only BA520 supports this. The parameter names s and p are the JSON keys.
     */
    fun setWifi(s: String, p: String): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BA520 -> P2PMethod.P2PMethodCodes.setWifi()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.BA520 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "s" to s,
                        "p" to p,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * There are three method code families but one empty payload. Any type added here must also be
     * added to the payload list below.
     */
    fun formatSDCard(): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.BA520 -> P2PMethod.P2PMethodCodes.formatSdCard()
            DeviceType.Y0100 -> P2PMethod.P2PMethodCodes2.formatSdCard()
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.formatSdCard()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.BA520,
            DeviceType.Y0100,
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> byteArrayOf()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Only Y0110 and Y0910 support this. The reply payload is parsed as a List<FacialFeature>
     * before the data is extracted.
     */
    fun getAllFacialData(): Single<List<FacialFeature>> {
        val method = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethod.P2PMethodCodes3.getAllFacialData()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> byteArrayOf()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<List<FacialFeature>>()
            .checkError(deviceType = deviceType)
            .extractData()
    }

    /**
     * Only Y0110 and Y0910 support this. The list is serialized as given under "features", next to
     * both profile ids.
     */
    fun moveFacialData(
        oldProfileId: String,
        newProfileId: String,
        value: ArrayList<Any>
    ): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethod.P2PMethodCodes3.moveFacialData()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        val payload = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> {
                JsonConverter.toBytes(
                    mapOf(
                        "old_profile_id" to oldProfileId,
                        "new_profile_id" to newProfileId,
                        "features" to value,
                    )
                )
            }
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        return sendRequest2(
            P2PRequest(
                requestId = RequestIdGenerator.nextId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

}
