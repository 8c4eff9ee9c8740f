package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.AlarmInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod.P2PMethodCodes
import com.belvivik.p2p.P2PMethod.P2PMethodCodes2
import com.belvivik.p2p.P2PMethod.P2PMethodCodes3
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.toUnit

import io.reactivex.Single
import io.reactivex.SingleEmitter

import serialization.PayloadSerializer

import java.net.URISyntaxException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * P2P 会话 - 管理单个设备的 P2P 连接
 */
class P2PSession(
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams
) : P2PCallback {
    /**
     * Pairs a sent request with the emitter that waits for its response. Matching uses only
     * request.id.
     */
    class PendingRequest(
        val request: P2PRequest,
        val emitter: SingleEmitter<P2PResponse>
    )

    /**
     * Guarded by the session lock, since ArrayList is not thread-safe.
     */
    private val pendingRequests = ArrayList<PendingRequest>()
    /**
     * The provider is called only when a download needs a connection, so building a session opens
     * no connection. Logging is on only in debug builds.
     */
    private val downloader: P2PDownloader = P2PDownloadDelegated(
        connectProvider = { P2PConnectionManager.getOrCreateConnection(connectParams) },
        logEnabled = BuildConfig.DEBUG
    )

    // Completes the first pending request whose id matches the response
    override fun onResponse(response: P2PResponse) {
        // Responses arrive on the connection's thread while requests are added from callers, so
        // every access to pendingRequests holds this lock. A response whose id matches no entry is
        // ignored.
        synchronized(this) {
            val pendingRequest = pendingRequests.find { it.request.id == response.id }
            pendingRequest?.let {
                it.emitter.onSuccess(response)
                pendingRequests.remove(it)
            }
        }
    }

    fun setTimeZone(timeZone: TimeZone): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0230 -> P2PMethodCodes.setTimeZone()
            DeviceType.Y0330 -> P2PMethodCodes2.setTimeZone()
            DeviceType.Y0620,
            DeviceType.Y0634,
            DeviceType.Y0730,
            DeviceType.Y0630,
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> P2PMethodCodes3.setTimeZone()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // The short name depends on whether daylight time applies at the moment of the call, so
        // the same zone can send a different name in summer and winter. Locale.PRC fixes the
        // language regardless of the phone's locale.
        val name = timeZone.getDisplayName(
            timeZone.inDaylightTime(Date()),
            TimeZone.SHORT,
            Locale.PRC
        )
        // This list must name the same devices as the method lookup above. That lookup already
        // returned for any other device, so this else branch is never reached.
        val data = when (deviceType) {
            DeviceType.Y0230 -> PayloadSerializer.serialize(mapOf("value" to name))
            // This device takes the raw name bytes instead of a map
            DeviceType.Y0330 -> name.encodeToByteArray()
            DeviceType.Y0620,
            DeviceType.Y0634,
            DeviceType.Y0730,
            DeviceType.Y0630,
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> PayloadSerializer.serialize(mapOf("value" to name))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val timezoneRequest = P2PRequest(
            id = RequestIdGenerator.nextRequestId(),
            method = method,
            data = data,
            extensions = mapOf("timeZone" to timeZone)
        )
        return sendRequest2(timezoneRequest)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun sendRequest2(
        request: P2PRequest
    ): Single<P2PResponse> {
        // The entry is registered before the request goes out, so a response arriving on another
        // thread at once still finds it. The lambda's this is the session, so it shares the lock
        // used by onResponse. Each subscription adds its own entry and sends again with the same
        // request id.
        return Single.create<P2PResponse> { emitter ->
            val pendingRequest = PendingRequest(request, emitter)
            synchronized(this) {
                pendingRequests.add(pendingRequest)
            }
            sendRequest(request)
        }.doFinally {
            synchronized(this) {
                pendingRequests.removeIf {
                    it.request.id == request.id
                }
            }
        }
    }

    fun sendRequest(request: P2PRequest) {
        val connection = P2PConnectionManager.getOrCreateConnection(connectParams)
        // The callback is set before every send, so responses on this connection are routed to
        // this session even when getOrCreateConnection returns a connection that already exists.
        connection.setCallback(this)
        connection.sendRequest(request)
    }

    /**
     * Declared so Java callers can catch URISyntaxException.
     */
    @Throws(URISyntaxException::class)
    fun transferFile(
        filePath: String,
        destination: String
    ): Single<Any?> {
        return downloader.downloadFile(filePath, destination)
    }

    fun setProfile(
        profileId: String,
        destination: String
    ): Single<Any?> {
        // Profile requests go through the downloader, not sendRequest2, so onResponse never
        // completes them.
        return when (deviceType) {
            DeviceType.Y0110, DeviceType.Y0910 -> {
                downloader.download(
                    request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = P2PMethodCodes3.setProfile(),
                        data = PayloadSerializer.serialize(mapOf("value" to profileId))
                    ),
                    destination = destination
                )
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun downloadProfile(
        destination: String
    ): Single<Any?> {
        return when (deviceType) {
            DeviceType.Y0110, DeviceType.Y0910 -> {
                downloader.download(
                    request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = P2PMethodCodes3.downloadProfile(),
                        data = ByteArray(0)
                    ),
                    destination = destination
                )
            }
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun getWatermarkMode(): Single<Watermark.Mode> {
        val method = when (deviceType) {
            DeviceType.Y0331,
            DeviceType.Y0331B,
            DeviceType.Y0930 -> P2PMethodCodes.getWatermarkMode()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                data = PayloadSerializer.serialize(mapOf("sn" to connectParams.deviceId))
            )
        )
            .asPayload()
            .checkError(deviceType)
            .extractData<GetWatermarkModeDTO>()
            .map(GetWatermarkModeMapper::mapToWatermarkMode)
    }

    /**
     * 获取 WiFi 信息
     */
    fun getWiFiInfo(): Single<String> {
        val method = when (deviceType) {
            DeviceType.Y0330 -> P2PMethodCodes2.getWiFiInfo()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(
            request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                data = ByteArray(0)
            )
        )
            .asPayload()
            .checkError(deviceType)
            .extractData<GetWiFiInfoDTO>()
            .map(GetWiFiInfoMapper::mapToName)
    }

    fun setRingtone(index: Int): Single<Unit> {
        val request = when (deviceType) {
            DeviceType.Y0330 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes2.setRingtone(),
                data = byteArrayOf(index.toByte()),
                extensions = mapOf("ringtoneId" to index),
            )
            DeviceType.Y0930 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes.setRingtone(),
                data = PayloadSerializer.serialize(mapOf("sn" to connectParams.deviceId, "value" to index)),
                extensions = mapOf("ringtoneId" to index),
            )
            DeviceType.Y0811 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setRingtone(),
                data = PayloadSerializer.serialize(mapOf("sn" to connectParams.deviceId, "value" to index)),
                extensions = mapOf("ringtoneId" to index),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun setTemHumDetection(
        isOn: Boolean,
        temInterval: Int,
        temMax: Int,
        humInterval: Int,
        humMax: Int,
    ): Single<Unit> {
        val request = when (deviceType) {
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setTemHumDetection(),
                data = PayloadSerializer.serialize(mapOf("htalarm_info" to AlarmInfo(isOn, temInterval, temMax, humInterval, humMax))),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun directionalControl(direction: Int): Single<Unit> {
        val request = when (deviceType) {
            // Y0730 is absent here although setScreenFlip accepts it.
            DeviceType.Y0620,
            DeviceType.Y0634,
            DeviceType.Y0630,
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.directionalControl(),
                data = PayloadSerializer.serialize(mapOf("dir" to direction)),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun setScreenFlip(value: Int): Single<Unit> {
        val request = when (deviceType) {
            DeviceType.Y0620,
            DeviceType.Y0634,
            DeviceType.Y0730,
            DeviceType.Y0630,
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setScreenFlip(),
                data = PayloadSerializer.serialize(mapOf("value" to value)),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun setSentrySound(data: ByteArray): Single<Unit> {
        val request = when (deviceType) {
            DeviceType.Y0730,
            DeviceType.Y0630 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setSentrySound(),
                data = tf
                    .f_2()
                    .apply { d1(data) }
                    .N(),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun directionalControlLong(direction: Int): Single<Unit> {
        val request = when (deviceType) {
            DeviceType.Y0620,
            DeviceType.Y0634,
            DeviceType.Y0630,
            DeviceType.Y0731B,
            DeviceType.Y0635,
            DeviceType.Y0180 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.directionalControlLong(),
                data = PayloadSerializer.serialize(mapOf("dir" to direction)),
            )
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }
}
