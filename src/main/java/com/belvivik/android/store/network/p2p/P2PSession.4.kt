package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.RecordingMode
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

// Each command is only sent to the device types that support it; any other type gets an error.
class P2PSession(
    @JvmField val deviceType: DeviceType,
    @JvmField val connectParams: P2PConnectParams
) : P2PCallback {

    /**
     * Sends an empty payload and returns the reading taken from the reply; only B0211, B0212 and
     * B0213 are accepted.
     */
    fun checkTemperature(): Single<Double> {
        return when (deviceType) {
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0213 -> {
                // -1003 is the error code every method here uses for a device type that lacks the
                // command.
                val command = P2PMethod.PetCamera.checkTemperature()
                when (deviceType) {
                    DeviceType.B0211,
                    DeviceType.B0212,
                    DeviceType.B0213 -> sendRequest(P2PRequest(RequestIdGenerator.next(), command, byteArrayOf()))
                        .asPayload<Double>()
                        .checkError(deviceType)
                        .extractData()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * Only B0110 and B0111 accept this command, and it sends an empty payload.
     */
    fun clearAllData(): Single<Unit> {
        return when (deviceType) {
            DeviceType.B0110,
            DeviceType.B0111 -> {
                val command = P2PMethod.PetCamera.clearAllData()
                when (deviceType) {
                    DeviceType.B0110,
                    DeviceType.B0111 -> sendRequest(P2PRequest(RequestIdGenerator.next(), command, byteArrayOf()))
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * The D-series camera commands identify the target by serial number, so every request carries
     * connectParams.deviceId as "sn".
     */
    fun getVideoQuality(): Single<Int> {
        return when (deviceType) {
            DeviceType.D0101,
            DeviceType.D0102,
            DeviceType.D0103 -> {
                val command = P2PMethod.Camera.getVideoQuality()
                when (deviceType) {
                    DeviceType.D0101,
                    DeviceType.D0102,
                    DeviceType.D0103 -> sendRequest(
                        P2PRequest(
                            RequestIdGenerator.next(),
                            command,
                            JsonConverter.toBytes(
                                mapOf("sn" to connectParams.deviceId)
                            )
                        )
                    )
                        .asPayload<Int>()
                        .checkError(deviceType)
                        .extractData()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * The value is sent unchanged under "value"; only B0110 and B0111 are accepted.
     */
    fun setPetStatus(value: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.B0110,
            DeviceType.B0111 -> {
                val command = P2PMethod.PetCamera.setPetStatus()
                when (deviceType) {
                    DeviceType.B0110,
                    DeviceType.B0111 -> sendRequest(
                        P2PRequest(
                            RequestIdGenerator.next(),
                            command,
                            JsonConverter.toBytes(
                                mapOf("value" to value)
                            )
                        )
                    )
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * The whole list is sent under "value" as given, including when it is empty.
     */
    fun delAllFacialData(value: List<String>): Single<Unit> {
        return when (deviceType) {
            DeviceType.B0110,
            DeviceType.B0111 -> {
                val command = P2PMethod.PetCamera.delAllFacialData()
                when (deviceType) {
                    DeviceType.B0110,
                    DeviceType.B0111 -> sendRequest(
                        P2PRequest(
                            RequestIdGenerator.next(),
                            command,
                            JsonConverter.toBytes(
                                mapOf("value" to value)
                            )
                        )
                    )
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    /**
     * Returns the current volume; device types not listed here fail with -1003.
     */
    fun getVolume(): Single<Int?> {
        return when (deviceType) {
            // W0001 and Y0510 read the volume from the device info rather than from a volume
            // command, which is why the result type allows null.
            DeviceType.W0001 -> {
                getDeviceInfo()
                    .map { it.volume }
            }
            DeviceType.Y0510 -> {
                getDeviceInfo()
                    .map { it.volume }
            }
            // getValue throws when the reply map has no "value" key, and map() turns that into an
            // error on the Single rather than returning null.
            DeviceType.B0210 -> sendRequest(
                P2PRequest(RequestIdGenerator.next(), P2PMethod.Camera.getVolume(), byteArrayOf())
            )
                .asPayload<Map<String, Int>>()
                .checkError(deviceType)
                .extractData()
                .map { it.getValue("value") }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setRecordSound(value: Int): Single<Unit> {
        // The command and the payload are picked by two separate switches that must list the same
        // types; the pet camera family sends just "value", while the D-series also sends its "sn".
        val command = when (deviceType) {
            DeviceType.B0111,
            DeviceType.B0213,
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0210,
            DeviceType.B0110,
            DeviceType.B0214 -> P2PMethod.PetCamera.setRecordSound()
            DeviceType.D0101,
            DeviceType.D0102,
            DeviceType.D0103 -> P2PMethod.Camera.setRecordSound()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val data = when (deviceType) {
            DeviceType.B0111,
            DeviceType.B0213,
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0210,
            DeviceType.B0110,
            DeviceType.B0214 -> JsonConverter.toBytes(
                mapOf("value" to value)
            )
            DeviceType.D0101,
            DeviceType.D0102,
            DeviceType.D0103 -> JsonConverter.toBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to value
                )
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // Each call takes a fresh id from RequestIdGenerator, so a retried command goes out with a
        // new request id.
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    /**
     * The payload keys differ from the other facial command: the profile goes under "profile_id"
     * and the list goes under "features".
     */
    fun delFacialData(profileId: String, value: List<String>): Single<Unit> {
        return when (deviceType) {
            DeviceType.B0110,
            DeviceType.B0111 -> {
                val command = P2PMethod.PetCamera.delFacialData()
                when (deviceType) {
                    DeviceType.B0110,
                    DeviceType.B0111 -> sendRequest(
                        P2PRequest(
                            RequestIdGenerator.next(),
                            command,
                            JsonConverter.toBytes(
                                mapOf(
                                    "profile_id" to profileId,
                                    "features" to value
                                )
                            )
                        )
                    )
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setRecordingDuration(value: Int): Single<Unit> {
        // The command and the payload are picked in two separate switches, so a device type added
        // to one must be added to the other with the same grouping.
        val command = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.setRecordingDuration()
            DeviceType.D0101,
            DeviceType.D0102,
            DeviceType.D0103 -> P2PMethod.Camera.setRecordingDuration()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // W0001 gets only the low 8 bits of the value, so 300 arrives as 44 and -1 as 0xFF; the
        // D-series below receive the full Int in JSON.
        val data = when (deviceType) {
            // This device takes the duration as a single raw byte
            DeviceType.W0001 -> byteArrayOf(value.toByte())
            DeviceType.D0101,
            DeviceType.D0102,
            DeviceType.D0103 -> JsonConverter.toBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to value
                )
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    /**
     * A single URL is wrapped in a one-element list under "value"; both device families take the
     * same payload shape but receive different commands.
     */
    fun deleteVideo(url: String): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.B0111,
            DeviceType.B0213,
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0210,
            DeviceType.B0214 -> P2PMethod.PetCamera.deleteVideo()
            DeviceType.Y0510 -> P2PMethod.Camera.deleteVideo()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val data = when (deviceType) {
            DeviceType.B0111,
            DeviceType.B0213,
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0210,
            DeviceType.B0214 -> JsonConverter.toBytes(
                mapOf("value" to listOf(url))
            )
            DeviceType.Y0510 -> JsonConverter.toBytes(
                mapOf("value" to listOf(url))
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    /**
     * The device receives mode.value under "value", so renaming or reordering RecordingMode
     * entries does not change the payload.
     */
    fun setRecordingMode(mode: RecordingMode): Single<Unit> {
        return when (deviceType) {
            DeviceType.B0111,
            DeviceType.B0213,
            DeviceType.B0211,
            DeviceType.B0212,
            DeviceType.B0210,
            DeviceType.B0110,
            DeviceType.B0214 -> {
                val command = P2PMethod.PetCamera.setRecordingMode()
                when (deviceType) {
                    DeviceType.B0111,
                    DeviceType.B0213,
                    DeviceType.B0211,
                    DeviceType.B0212,
                    DeviceType.B0210,
                    DeviceType.B0110,
                    DeviceType.B0214 -> sendRequest(
                        P2PRequest(
                            RequestIdGenerator.next(),
                            command,
                            JsonConverter.toBytes(
                                mapOf("value" to mode.value)
                            )
                        )
                    )
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(-1003, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }
}
