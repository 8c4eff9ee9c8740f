package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.RingtoneInfo
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.ignoreResult
import io.reactivex.Single
import io.reactivex.SingleEmitter
import app.util2.JsonConverter
import tf.f_2

/**
 * One instance is kept per serial number through getOrCreate, so all calls for a device share its
 * pending requests and downloader.
 */
class P2PSession(
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams
) : P2PCallback {

    /**
     * Pairs an outgoing request with the emitter that completes its Single.
     */
    class PendingRequest(val request: P2PRequest, val emitter: SingleEmitter<*>)

    private val pendingRequests = ArrayList<PendingRequest>()
    private val downloader = P2PDownloader(deviceType, connectParams)

    companion object {
        private val sessions = HashMap<String, P2PSession>()

        /**
         * Lookup and insert run under one lock on the companion, so concurrent callers with the
         * same sn get the same session. When a session for that sn already exists, the deviceType
         * passed here is ignored.
         */
        fun getOrCreate(deviceType: DeviceType, connectParams: P2PConnectParams): P2PSession {
            synchronized(this) {
                val session = sessions[connectParams.sn] ?: P2PSession(deviceType, connectParams)
                sessions[connectParams.sn] = session
                return session
            }
        }

        /**
         * Empties the cache, so the next getOrCreate for any serial builds a new session.
         */
        fun clear() {
            synchronized(this) {
                sessions.clear()
            }
        }
    }

    fun getRecords(startTime: Long, endTime: Long): Single<List<Any>> {
        // Unsupported types return error -1003 here, before a request id is taken.
        val method = when (deviceType) {
            DeviceType.Y0100, DeviceType.Y0101, DeviceType.Y0510, DeviceType.Y0520,
            DeviceType.Y0102, DeviceType.Y0103, DeviceType.Y0200 -> P2PMethod.Camera.GET_RECORDS
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.Y0100, DeviceType.Y0101, DeviceType.Y0510, DeviceType.Y0520,
            DeviceType.Y0102, DeviceType.Y0103, DeviceType.Y0200 -> {
                val payload = JsonConverter.toJsonBytes(mapOf("start" to startTime, "end" to endTime))
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .map { response -> response.toRecords() }
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setDismountSensitivity(value: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0410, DeviceType.Y0420 -> {
                val method = P2PMethod.P2PMethodCodes.SET_DISMOUNT_SENSITIVITY
                val params = mapOf<String, Any>("sn" to connectParams.sn, "value" to value)
                val payload = JsonConverter.toJsonBytes(params)

                val rid = RequestIdGenerator.nextRequestId()
                val request = P2PRequest(rid, method, payload)
                sendRequest2(request)
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setFaceSensibility(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0520 -> P2PMethod.Camera.SET_FACE_SENSIBILITY
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0520 -> {
                val payload = JsonConverter.toJsonBytes(mapOf("value" to value))
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun getRingtoneInfo(): Single<RingtoneInfo> {
        val method = when (deviceType) {
            // Each device family uses its own method code. YK0130 sends an empty payload and the
            // others send the serial.
            DeviceType.YK0130 -> P2PMethod.Basic.GET_RINGTONE_INFO
            DeviceType.Y0500 -> P2PMethod.Camera.GET_RINGTONE_INFO
            DeviceType.Y0400, DeviceType.Y0410, DeviceType.Y0420 -> P2PMethod.P2PMethodCodes.GET_RINGTONE_INFO
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return when (deviceType) {
            // The three families decode differently. YK0130 reads the payload as RingtoneInfo
            // directly, Y0500 converts the extracted data field, and the Y0400 family converts the
            // whole payload without extracting.
            DeviceType.YK0130 ->
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, ByteArray(0)))
                    .asPayload<RingtoneInfo>()
                    .checkError(deviceType)
                    .extractData()
            DeviceType.Y0500 ->
                sendRequest2(
                    P2PRequest(
                        RequestIdGenerator.nextRequestId(), method,
                        JsonConverter.toJsonBytes(mapOf("sn" to connectParams.sn))
                    )
                )
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .extractData()
                    .map { data -> RingtoneInfo.from(data) }
            DeviceType.Y0400, DeviceType.Y0410, DeviceType.Y0420 ->
                sendRequest2(
                    P2PRequest(
                        RequestIdGenerator.nextRequestId(), method,
                        JsonConverter.toJsonBytes(mapOf("sn" to connectParams.sn))
                    )
                )
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .map { payload -> RingtoneInfo.from(payload) }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

    fun setFaceSound(profileId: String, data: ByteArray): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0520 -> P2PMethod.Camera.SET_FACE_SOUND
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0520 -> {
                // Payload: profile id zero-padded to 12 bytes, followed by the sound data
                val buffer = f_2()
                buffer.d1(profileId.toByteArray(Charsets.UTF_8))
                // The 12-byte limit counts UTF-8 bytes, not characters, so a non-ASCII id uses
                // more of it. For a 5-byte id, 7 zero bytes follow and the sound data starts at
                // offset 12.
                buffer.d1(ByteArray(12 - buffer.b0().toInt()) { 0 })
                buffer.d1(data)
                val payload = buffer.N()
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(-1003, "Unsupported device"))
        }
    }

}
