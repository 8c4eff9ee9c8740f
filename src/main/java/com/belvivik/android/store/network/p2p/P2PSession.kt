/*
 * Sends per-device commands over a P2P link and turns each reply into a typed RxJava Single. Each
 * command method picks a method code from deviceType and builds a payload, which is a JSON map,
 * raw bytes or a fixed binary layout. It then hands a P2PRequest to sendRequest2, which records it
 * in pendingRequests and sends it through the connection that P2PConnectionManager returns for
 * connectParams. The session registers itself as that connection's listener, so onResponse and
 * onRequestError settle the emitter whose request id matches. The chain of asPayload, checkError
 * and extractData or mapToUnit shapes the result. Requests built through sendRequest2 go out only
 * on subscription, while syncState and startFileUpload send at once.
 */
package com.belvivik.android.store.network.p2p

import app.util.BooleanToIntConverter
import app.util.JsonConverter
import com.belvivik.android.store.model.AlarmInfo
import com.belvivik.android.store.model.AllFacialData
import com.belvivik.android.store.model.DismountSensitivity
import com.belvivik.android.store.model.PIRDelayTimeInfo
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.android.store.model.ProfileInfo
import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.android.store.model.LocalRingtone
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.Signal
import com.belvivik.android.store.model.Temperature
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.DeviceType.*
import com.belvivik.android.store.model.HumanDetectionMode
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.model.RingtoneInfo
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.model.WatermarkModeInfo
import com.belvivik.android.store.model.WiFiInfo
import com.belvivik.android.store.util.EventReporter
import com.belvivik.android.store.util.MuxerPacketSink
import com.belvivik.android.store.util.TrackManager
import com.belvivik.p2p.CommandCode
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PEvent
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PException.Companion.ERROR_UNSUPPORTED_DEVICE
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PMethod.P2PMethodCodes
import com.belvivik.p2p.P2PMethod.P2PMethodCodes2
import com.belvivik.p2p.P2PMethod.P2PMethodCodes3
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PTargetRequest
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.checkError
import com.belvivik.p2p.extractData
import com.belvivik.p2p.ignoreResult
import com.belvivik.p2p.mapToUnit
import com.belvivik.p2p.toUnit
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import okio.Buffer
import app.util.toByte
import app.util.toInt

/**
 * One instance is kept per device through getOrCreate, so all calls for a device share its
 * pending requests and downloader. Each public method picks the command code and payload layout
 * from deviceType. Unsupported types get P2PException(-1003) and send nothing.
 */
class P2PSession(
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams
) : P2PCallback {

    /**
     * Pairs a sent request with the emitter of the Single that sendRequest2 returned. A reply or
     * error that carries the same id can then be routed back to the subscriber that is waiting for
     * it.
     */
    class PendingRequest(val request: P2PRequest, val emitter: SingleEmitter<P2PResponse>)

    /**
     * Holds the requests that have been sent and are still waiting. Reads and writes happen only
     * under synchronized(this) on the session, in sendRequest2, its doFinally, onResponse and
     * onRequestError. This keeps additions and removals from different calls from interleaving.
     */
    private val pendingRequests = ArrayList<PendingRequest>()
    /**
     * There is one downloader per session, built from the same deviceType and connectParams.
     * transferFile, setProfile and downloadProfile, and downloadVideo on links other than V1, hand
     * their work to it instead of to sendRequest2.
     */
    private val downloader = P2PDownloader(deviceType, connectParams)

    companion object {
        /**
         * Caches live sessions keyed by connectParams.deviceId. It is only touched under the
         * companion's lock in getOrCreate and clear.
         */
        private val sessions = HashMap<String, P2PSession>()

        /**
         * Lookup and insert run under one lock on the companion, so concurrent callers with the
         * same device id get the same session. When a session for that id already exists, the
         * deviceType passed here is ignored.
         */
        fun getOrCreate(deviceType: DeviceType, connectParams: P2PConnectParams): P2PSession {
            // When an entry already exists it is written back unchanged, so the connectParams of
            // the first caller also stay in use. Only the first call for a device id constructs a
            // session, and with it a P2PDownloader and an empty pending list.
            synchronized(this) {
                val session = sessions[connectParams.deviceId] ?: P2PSession(deviceType, connectParams)
                sessions[connectParams.deviceId] = session
                return session
            }
        }

        /**
         * Empties the cache, so the next getOrCreate for any device builds a new session.
         */
        fun clear() {
            // clear does not touch sessions already handed out; it only drops the cache's
            // references. A caller holding an old instance keeps using it, while the next
            // getOrCreate makes a second one for the same device, each with its own pending list.
            synchronized(this) {
                sessions.clear()
            }
        }

        // The names callers use for the two above
        fun create(deviceType: DeviceType, connectParams: P2PConnectParams) = getOrCreate(deviceType, connectParams)
        /**
         * Unlike the other aliases, this one builds a P2PConnectParams from its arguments before
         * the lookup. Two calls with equal arguments therefore still meet the same cached session
         * through the deviceId of the built parameters.
         */
        fun create(sn: String, deviceType: DeviceType, did: String, server: String, version: P2PVersion) = getOrCreate(deviceType, P2PConnectParams(sn, did, "", server, version))
        fun getSession(deviceType: DeviceType, connectParams: P2PConnectParams) = getOrCreate(deviceType, connectParams)
        fun obtain(deviceType: DeviceType, connectParams: P2PConnectParams) = getOrCreate(deviceType, connectParams)
        fun getInstance(deviceType: DeviceType, connectParams: P2PConnectParams) = getOrCreate(deviceType, connectParams)
        fun createSession(deviceType: DeviceType, connectParams: P2PConnectParams) = getOrCreate(deviceType, connectParams)
        /**
         * release is clear under another name. It empties the cache for every device, not for one.
         */
        fun release() = clear()
    }

    // The names some callers use for the commands below
    fun fetchDeviceInfo() = getDeviceInfo()
    /**
     * These aliases add no behaviour. Each returns the Single of the method it names, so the
     * device-type checks, payloads and unsupported-device errors are exactly those of the target.
     */
    fun queryDeviceInfo() = getDeviceInfo()
    fun fetchInfo() = getDeviceInfo()
    fun deviceManagerQueryInfo() = getDeviceInfo()
    @get:JvmName("info") val info get() = getDeviceInfo()
    @get:JvmName("deviceInfo") val deviceInfo get() = getDeviceInfo()
    /**
     * sdInfo has no JvmName, so Java sees it as getSdInfo(). It resolves only for W0001 and B0210,
     * the two types getSDCardInfo accepts.
     */
    val sdInfo get() = getSDCardInfo()
    @get:JvmName("timeZone") val timeZone get() = getTimeZone()
    @get:JvmName("watermarkMode") val watermarkMode get() = getWatermarkMode()
    @get:JvmName("recordingDuration") val recordingDuration get() = getRecordingDuration()
    @get:JvmName("nightVision") val nightVision get() = getNightVision()
    fun fetchPirInfo() = getPIRInfo()
    fun fetchLightEnabled() = isLightEnabled()
    fun formatSdCard() = formatSDCard()
    /**
     * getCameraSwitch and getIndicatorLight both decode the reply as 1 meaning true and any other
     * number meaning false, through getCameraSwitchStatus and getCameraLightStatus.
     */
    fun getCameraSwitch() = getCameraSwitchStatus()
    fun getIndicatorLight() = getCameraLightStatus()
    fun setIndicatorLight(value: Int) = setCameraLightStatus(value)
    fun readTemperature() = checkTemperature()
    fun reboot() = rebootDevice()
    /**
     * setMotion and setMotionDetection are the same call. Both reach setMotionStatus, so the
     * accepted types and the bare value body are identical.
     */
    fun setMotion(status: Int) = setMotionStatus(status)
    fun setMotionDetection(status: Int) = setMotionStatus(status)
    fun setPirEnabled(enabled: Boolean) = setPIREnabled(enabled)
    fun setPirSensitivity(value: Int, radar: Int) = setPIRSensibility(value, radar)
    fun setPetDetection(value: Int) = setPetStatus(value)
    fun setVehicleDetection(value: Int) = setVehicleStatus(value)
    fun setHumanDetection(status: Int) = setHumanStatus(status)
    fun setTrackingDetection(status: Int) = setTracking(status)
    fun setVolumeDetect(value: Int) = setVolumeDetection(value)
    /**
     * removeAllCameras and uploadRingtone reach methods that accept only B0210, so every other
     * type gets the unsupported-device error from them.
     */
    fun removeAllCameras() = unbindAllCameras()
    fun uploadRingtone(index: Int, data: ByteArray) = uploadRingB0210(index, data)
    /**
     * useWidthAndHeight changes the request only for Y0410, Y0420 and Y0210. See setDetectionZone
     * for how it picks both the method code and the body shape.
     */
    fun setDetectionZones(value: List<List<Double>>, useWidthAndHeight: Boolean) = setDetectionZone(value, useWidthAndHeight)
    /**
     * format may be null. Only the camera-model payload in setWatermarkMode carries it, and the
     * station family drops it.
     */
    fun setWatermarkModeAndFormat(mode: Watermark.Mode, format: Watermark.TimeFormat?) = setWatermarkMode(mode, format)
    /**
     * The arguments pass straight through in the same order, temperature interval and maximum,
     * then humidity interval and maximum, and end up as the fields of one AlarmInfo.
     */
    fun alarmSetTemHum(isOn: Boolean, temInterval: Int, temMax: Int, humInterval: Int, humMax: Int) =
        setTemHumDetection(isOn, temInterval, temMax, humInterval, humMax)
    /**
     * These three bulb aliases all reach methods that accept Y0910 alone.
     */
    fun setMotionBulbMode(status: Int) = setLightsMotionStatus(status)
    fun setHumanBulbMode(status: Int) = setLightsHumanStatus(status)
    fun setBulbTimer(time: Int) = setLightsTime(time)


    /**
     * Accepted types are the seven camera models Y0310, Y0510, Y0110, Y0910, BA530, BA531 and
     * BA540, a list many methods below repeat.
     */
    fun getRecords(startTime: Long, endTime: Long): Single<List<Any>> {
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.Camera.GET_RECORDS
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // Types reaching this when have already passed the first check. The body carries start and
        // end exactly as passed, with no check of their order or range, so a reversed pair is sent
        // as is.
        return when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val payload = JsonConverter.toJsonBytes(mapOf("start" to startTime, "end" to endTime))
                // RecordsDecoder builds the list from the whole response. This chain has no
                // asPayload or checkError step, so decoding sees the reply as it arrived.
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .map { response -> RecordsDecoder(response) }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * Accepts Y0410 and Y0420 only. The body puts sn, the session's deviceId, next to value, which
     * is the same sn-keyed shape getDismountSensitivity uses when it reads the setting back.
     */
    fun setDismountSensitivity(value: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0410, DeviceType.Y0420 -> {
                val method = P2PMethod.P2PMethodCodes.SET_DISMOUNT_SENSITIVITY
                val params = mapOf<String, Any>("sn" to connectParams.deviceId, "value" to value)
                val payload = JsonConverter.toJsonBytes(params)

                val rid = RequestIdGenerator.nextRequestId()
                val request = P2PRequest(rid, method, payload)
                // The reply passes asPayload, checkError with this deviceType, then ignoreResult.
                // The caller gets Unit, so only a failure carries any information.
                sendRequest2(request)
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * Accepts Y0510, Y0110 and Y0910 only. The value goes under value with no range check.
     */
    fun setFaceSensibility(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> P2PMethod.Camera.SET_FACE_SENSIBILITY
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> {
                val payload = JsonConverter.toJsonBytes(mapOf("value" to value))
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getRingtoneInfo(): Single<RingtoneInfo> {
        val method = when (deviceType) {
            // Each device family uses its own method code. W0001 sends an empty payload and the
            // others send the serial.
            DeviceType.W0001 -> P2PMethod.Basic.GET_RINGTONE_INFO
            DeviceType.B0110 -> P2PMethod.Camera.GET_RINGTONE_INFO
            DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 -> P2PMethod.P2PMethodCodes.GET_RINGTONE_INFO
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return when (deviceType) {
            // The three families decode differently. W0001 reads the payload as RingtoneInfo
            // directly, B0110 converts the extracted data field, and the Y0410 family converts the
            // whole payload without extracting.
            DeviceType.W0001 ->
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, ByteArray(0)))
                    .asPayload<RingtoneInfo>()
                    .checkError(deviceType)
                    .extractData()
            DeviceType.B0110 ->
                sendRequest2(
                    P2PRequest(
                        RequestIdGenerator.nextRequestId(), method,
                        JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
                    )
                )
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .extractData<RingtoneInfo>()
            // The Y0410 family's payload is expected as a map of string keys to Int, and
            // RingtoneInfoMapper builds the RingtoneInfo from that whole map.
            DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 ->
                sendRequest2(
                    P2PRequest(
                        RequestIdGenerator.nextRequestId(), method,
                        JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
                    )
                )
                    .asPayload<Map<String, Int>>()
                    .checkError(deviceType)
                    .map(RingtoneInfoMapper)
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setFaceSound(profileId: String, data: ByteArray): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> P2PMethod.Camera.SET_FACE_SOUND
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> {
                // Payload: profile id zero-padded to 12 bytes, followed by the sound data
                val buffer = Buffer()
                buffer.write(profileId.toByteArray(Charsets.UTF_8))
                // buffer.size here is the profile id's byte count. For "abc" (3 bytes), 9 zero
                // bytes follow to reach 12. An id longer than 12 bytes gives a negative array
                // size, and setFaceSound itself throws before any Single is returned.
                buffer.write(ByteArray(12 - buffer.size.toInt()) { 0 })
                buffer.write(data)
                // readByteArray drains the buffer into one array, made of 12 header bytes followed
                // by data unchanged. For 500 bytes of sound the payload is 512 bytes.
                val payload = buffer.readByteArray()
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
                    .asPayload<Any>()
                    .checkError(deviceType)
                    .ignoreResult()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }


    fun setHumanDetectionMode(value: HumanDetectionMode): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.humanDetectionMode()
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethod.SerialJson.humanDetectionMode()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payloadBytes = when (deviceType) {
            // W0001 gets one byte holding the enum's ordinal, so the order of HumanDetectionMode's
            // constants is part of the wire format. The first constant is sent as 0, the second as
            // 1, and reordering the enum changes what the device receives.
            DeviceType.W0001 -> byteArrayOf(value.ordinal.toByte())
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value.ordinal))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // Both families also put the same ordinal into extra under mode, beside the payload. The
        // two values always agree.
        return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, extra = mapOf("mode" to value.ordinal)))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()
    }

    /**
     * Accepts the seven camera models. The inner when lists the same types, so for any call that
     * reaches it, it takes its first branch and puts sensibility under value.
     */
    fun setHumanSensibility(sensibility: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.Json.humanSensibility()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(mapOf("value" to sensibility))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getRingtoneList(): Single<List<LocalRingtone>> {
        return when (deviceType) {
            DeviceType.B0110 -> {
                val command = P2PMethod.Json.ringtoneList()
                val payloadBytes = when (deviceType) {
                    DeviceType.B0110 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                // Accepts B0110 only. The extracted B0110RingtoneInfo goes through
                // RingtoneListSelector, and a null from it becomes an empty list, so the caller
                // receives an empty list rather than null.
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload<B0110RingtoneInfo>()
                        .checkError(deviceType)
                        .extractData<B0110RingtoneInfo>()
                        .map { data -> RingtoneListSelector(data) ?: emptyList() }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * Accepts the seven camera models. status is sent under value unchanged.
     */
    fun setHumanStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.Json.humanStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setLightEnabled(enabled: Boolean): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.Y0110 -> P2PMethod.Json.lightEnabled()
            DeviceType.Y0210 -> P2PMethod.SerialJson.lightEnabled()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payloadBytes = when (deviceType) {
            // The Boolean becomes 1 or 0. Y0110 sends only value while Y0210 adds sn. Both put the
            // original Boolean into extra under enabled.
            DeviceType.Y0110 -> JsonConverter.toJsonBytes(mapOf("value" to if (enabled) 1 else 0))
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to if (enabled) 1 else 0))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, extra = mapOf("enabled" to enabled)))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()
    }

    fun getSDCardInfo(): Single<SDInfo> {
        val command = when (deviceType) {
            // W0001 on a V1 link uses the older CommandCode constant. Any other version uses the
            // Binary code, so the same type can reach two different commands.
            DeviceType.W0001 -> if (connectParams.version === P2PVersion.V1) CommandCode.P2P_GET_STORAGE_STAT else P2PMethod.Binary.sdCardInfo()
            DeviceType.B0210 -> P2PMethod.SerialJson.sdCardInfo()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return when (deviceType) {
            DeviceType.W0001, DeviceType.B0210 -> {
                val payloadBytes = ByteArray(0)
                // Both types send an empty payload. The reply is read as SDInfo and passed
                // straight to SDCardInfoReader without a checkError step, unlike most commands
                // here.
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload<SDInfo>()
                        .map { payload -> SDCardInfoReader(payload) }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setLightEnabledW0001(enabled: Boolean): Single<Unit> {
        return when (deviceType) {
            DeviceType.W0001 -> {
                val command = P2PMethod.Binary.lightEnabled()
                val payloadBytes = when (deviceType) {
                    // The one-byte body is BooleanToIntConverter.convert(enabled) narrowed to a
                    // byte. Only W0001 reaches this, and extra keeps the Boolean.
                    DeviceType.W0001 -> byteArrayOf(BooleanToIntConverter.convert(enabled).toByte())
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes, extra = mapOf("enabled" to enabled)))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getSignal(): Single<Signal> {
        // This when has no else branch, so as an expression it has to cover every DeviceType for
        // the code to compile. Each type falls into one of three ways of getting a Signal.
        return when (deviceType) {
            // These models report their signal as part of the device info
            DeviceType.W0001,
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210,
            DeviceType.B0110 -> {
                // These types pay for a full device-info request, and DeviceInfoToSignal picks the
                // signal out of the result.
                getDeviceInfo()
                        .map(DeviceInfoToSignal)
            }
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                // The camera models ask for the signal directly with an empty payload and expect a
                // map of numbers. After checkError and extractData, SignalMapToSignal converts
                // that map.
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.Json.signal(), ByteArray(0)))
                        .asPayload<Map<String, Double>>()
                        .checkError(deviceType)
                        .extractData<Map<String, Double>>()
                        .map(SignalMapToSignal)
            }
            DeviceType.B0210 -> {
                // B0210 maps the raw payload with SignalFromPayload, skipping both checkError and
                // extractData, so the map it sees is the payload itself.
                sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.SerialJson.signal(), ByteArray(0)))
                        .asPayload<Map<String, Double>>()
                        .map(SignalFromPayload)
            }
        }
    }

    fun setLightsHumanStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            // Accepts Y0910 only. status goes under value unchanged.
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsHumanStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setLightsMotionStatus(status: Int): Single<Unit> {
        return when (deviceType) {
            // Accepts Y0910 only, like the other lamp-socket commands. status goes under value.
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsMotionStatus()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to status))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setLightsTime(time: Int): Single<Unit> {
        return when (deviceType) {
            // Accepts Y0910 only. time is sent as given under value, with no unit conversion here.
            DeviceType.Y0910 -> {
                val command = P2PMethod.Json.lightsTime()
                val payloadBytes = when (deviceType) {
                    DeviceType.Y0910 -> JsonConverter.toJsonBytes(mapOf("value" to time))
                    else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
                return sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), command, payloadBytes))
                        .asPayload()
                        .checkError(deviceType)
                        .mapToUnit()
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * The lamp socket's bulb: 0 when no bulb is connected. Only Y0910 drives a lamp socket.
     */
    fun getBulbConnectState(): Single<Int> {
        return when (deviceType) {
            // The request has an empty payload. The Int is the extracted data field after
            // checkError.
            DeviceType.Y0910 -> sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.Json.getBulbConnectState(), ByteArray(0)))
                    .asPayload<Int>()
                    .checkError(deviceType)
                    .extractData<Int>()
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * Set motion status
     */

    public fun setMotionStatus(value: Int): Single<Unit> = when (deviceType) {
        // Accepts the seven camera models plus B0110. All of them share the Camera motion code and
        // a body holding only value.
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
        DeviceType.B0110 -> {
            val method = P2PMethod.Camera.setMotionStatus()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
                DeviceType.B0110 -> {
                    sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = JsonConverter.jsonBytes(mapOf("value" to value))))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .mapToUnit()
                }
                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * Get the current state of the sound detection.
     */

    public fun getSoundDetection(): Single<Boolean> = when (deviceType) {
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
        DeviceType.B0110 -> {
            val method = P2PMethod.Camera.getSoundDetection()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
                DeviceType.B0110 -> {
                    sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = ByteArray(0)))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .extractData<Int>()
                            .map { soundDetection: Int ->
                                when (soundDetection) {
                                    // The mapping is inverted, so 0 gives true and 1 gives false.
                                    // Any other number makes error() throw inside map, and the
                                    // Single fails with an IllegalStateException naming that
                                    // number.
                                    0 -> true
                                    1 -> false
                                    else -> error("Unknown sound detection status: $soundDetection")
                                }
                            }
                }
                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * Set night vision mode
     */

    public fun setNightVision(value: Int): Single<Unit> {
        val method = when (deviceType) {
            // There are three method codes for three groups: the camera models with B0110, the
            // Y0410 pair, and Y0210 alone.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
            DeviceType.B0110 -> P2PMethod.Camera.setNightVision()
            DeviceType.Y0410, DeviceType.Y0420 -> P2PMethod.Station.nightVision()
            DeviceType.Y0210 -> P2PMethod.Station.nightVisionLegacy()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
            DeviceType.B0110 -> {
                JsonConverter.jsonBytes(mapOf("value" to value))
            }
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                // Station methods address the target device by "sn" (connectParams.deviceId).
                // Y0210 uses the legacy method but the same station payload shape.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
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
            // Y0110 uses the same bind code as B0110, while B0210 is routed to the station bind
            // code that bindCamera also sends.
            DeviceType.B0110, DeviceType.Y0110 -> P2PMethod.Camera.bindB0110()
            DeviceType.B0210 -> P2PMethod.Station.bindCamera()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // Every accepted type sends an empty JSON map rather than a zero-length payload, so the
        // two branches produce identical bytes.
        val payload = when (deviceType) {
            DeviceType.B0110, DeviceType.Y0110 -> {
                JsonConverter.jsonBytes(emptyMap<String, Any>())
            }
            DeviceType.B0210 -> {
                JsonConverter.jsonBytes(emptyMap<String, Any>())
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }

    public fun setPIRDelayTime(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.setPIRDelayTime()
            // The station family, Y0410, Y0420 and Y0210, shares one code and sends sn beside
            // value.
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.Station.setPIRDelayTime()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.W0001 -> {
                // W0001 takes one raw byte, not JSON, so only the low 8 bits of value are sent.
                // For example, 300 is sent as 44 and -1 as 0xFF.
                byteArrayOf(value.toByte())
            }
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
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
        // Sends the same request bindB0110 builds for B0210: the station bind code with an empty
        // JSON map.
        DeviceType.B0210 -> {
            val method = P2PMethod.Station.bindCamera()
            when (deviceType) {
                DeviceType.B0210 -> {
                    sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                            method = method,
                            payload = JsonConverter.jsonBytes(emptyMap<String, Any>())))
                            .asPayload()
                            .checkError(deviceType = deviceType)
                            .mapToUnit()
                }
                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }
        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * Get the camera's current time zone.
     */

    public fun getTimeZone(): Single<String> = when (deviceType) {
        // W0001 has no separate time-zone query. The zone comes from a device-info request, whose
        // timeZone field is returned as it is.
        DeviceType.W0001 -> getDeviceInfo().map { deviceInfo -> deviceInfo.timeZone }
        // B0210 replies with an Int that is returned as its decimal text, so 8 becomes "8" and -5
        // becomes "-5". No zone name is built from it.
        DeviceType.B0210 -> {
            sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                    method = P2PMethod.Station.getTimeZone(),
                    payload = ByteArray(0)))
                    .asPayload()
                    .checkError(deviceType = deviceType)
                    .extractData<Int>()
                    .map { timeZone: Int -> timeZone.toString() }
        }
        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * Set PIR to on/off
     */

    public fun setPIREnabled(enabled: Boolean): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.setPIREnabled()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.Station.setPIREnabled()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.W0001 -> {
                // W0001 takes a raw single-byte payload instead of a JSON body.
                byteArrayOf(enabled.toByte())
            }
            DeviceType.Y0410, DeviceType.Y0420 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to enabled.toInt()))
            }
            DeviceType.Y0210 -> {
                // Y0210 also needs its model, taken from deviceType.value, next to sn and value.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to enabled.toInt(), "model" to deviceType.value))
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // extra carries the Boolean itself for every family, whatever encoding the payload used.
        return sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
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
        // The models with directional control (DeviceType.isControlSupported)
        DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
            sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                    method = P2PMethod.Camera.cancelDirectionalControlLong(),
                    payload = ByteArray(0)))
                    .asPayload()
                    .checkError(deviceType = deviceType)
                    .mapToUnit()
        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * Set PIR sensibility. The radar value is for models that have a radar.
     */

    public fun setPIRSensibility(value: Int, radar: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
            DeviceType.B0110 -> P2PMethod.Camera.setPIRSensibility()
            // W0001 gets value narrowed to one byte, so only its low 8 bits arrive. For example,
            // 260 is sent as 4.
            DeviceType.W0001 -> P2PMethod.Binary.setPIRSensibility()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.Station.setPIRSensibility()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val payload = when (deviceType) {
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540,
            DeviceType.B0110 -> {
                JsonConverter.jsonBytes(mapOf("value" to value))
            }
            DeviceType.W0001 -> {
                byteArrayOf(value.toByte())
            }
            DeviceType.Y0410, DeviceType.Y0420 -> {
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
            }
            DeviceType.Y0210 -> {
                // Only Y0210 receives radar. For every other type the radar argument is ignored.
                JsonConverter.jsonBytes(mapOf("sn" to connectParams.deviceId,
                        "value" to value,
                        "radar" to radar))
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // extra records value under sensitivity for every family. radar never appears in extra.
        return sendRequest2(P2PRequest(id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
                extra = mapOf("sensitivity" to value)))
                .asPayload()
                .checkError(deviceType = deviceType)
                .mapToUnit()
    }


    /**
     * Sends an empty payload and returns the reading taken from the reply; only BA530, BA531 and
     * BA540 are accepted.
     */
    fun checkTemperature(): Single<Temperature> {
        return when (deviceType) {
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> sendRequest(P2PRequest(RequestIdGenerator.next(), P2PMethod.PetCamera.checkTemperature(), byteArrayOf()))
                .asPayload<Temperature>()
                .checkError(deviceType)
                .extractData()
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * It sends an empty payload.
     */
    fun clearAllData(): Single<Unit> {
        return when (deviceType) {
            // Only B0110, Y0110 and Y0910 reach the PetCamera clear code. The payload is empty and
            // the reply content is dropped by mapToUnit.
            DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> {
                val command = P2PMethod.PetCamera.clearAllData()
                when (deviceType) {
                    DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> sendRequest(P2PRequest(RequestIdGenerator.next(), command, byteArrayOf()))
                        .asPayload<Any>()
                        .checkError(deviceType)
                        .mapToUnit()
                    else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getVideoQuality(): Single<VideoQuality> {
        return when (deviceType) {
            // Y0410, Y0420 and Y0210 ask with sn and read VideoQuality from the extracted data.
            // setVideoQuality writes it back as separate res and codec keys.
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> sendRequest(
                P2PRequest(
                    RequestIdGenerator.next(),
                    P2PMethod.Camera.getVideoQuality(),
                    JsonConverter.toBytes(
                        mapOf("sn" to connectParams.deviceId)
                    )
                )
            )
                .asPayload<VideoQuality>()
                .checkError(deviceType)
                .extractData()
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    /**
     * The value is sent unchanged under "value".
     */
    fun setPetStatus(value: Int): Single<Unit> {
        return when (deviceType) {
            // Accepts eight types, the seven camera models plus B0110. The inner when repeats the
            // same list.
            DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.PetCamera.setPetStatus()
                when (deviceType) {
                    DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> sendRequest(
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
                    else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun delAllFacialData(value: List<String>): Single<Unit> {
        return when (deviceType) {
            // Accepts B0110, Y0110 and Y0910. The list goes under value as given, and an empty
            // list is passed through without any local check.
            DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> {
                val command = P2PMethod.PetCamera.delAllFacialData()
                when (deviceType) {
                    DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> sendRequest(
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
                    else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getVolume(): Single<Int?> {
        return when (deviceType) {
            // W0001 and Y0510 read volume from a device-info request. That field may be null,
            // which is why the result type is Int?.
            DeviceType.W0001 -> {
                getDeviceInfo()
                    .map { it.volume }
            }
            DeviceType.Y0510 -> {
                getDeviceInfo()
                    .map { it.volume }
            }
            // B0210 asks directly and reads the value key. getValue throws NoSuchElementException
            // inside map when the key is absent, so the Single fails instead of yielding null.
            DeviceType.B0210 -> sendRequest(
                P2PRequest(RequestIdGenerator.next(), P2PMethod.Camera.getVolume(), byteArrayOf())
            )
                .asPayload<Map<String, Int>>()
                .checkError(deviceType)
                .extractData<Map<String, Int>>()
                .map { it.getValue("value") }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setRecordSound(value: Int): Single<Unit> {
        val command = when (deviceType) {
            // Nine types share the PetCamera code with a body holding only value. Y0410 and Y0420
            // use the Camera code instead and add sn.
            DeviceType.B0210, DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.PetCamera.setRecordSound()
            DeviceType.Y0410,
            DeviceType.Y0420 -> P2PMethod.Camera.setRecordSound()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val data = when (deviceType) {
            DeviceType.B0210, DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toBytes(
                mapOf("value" to value)
            )
            DeviceType.Y0410,
            DeviceType.Y0420 -> JsonConverter.toBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to value
                )
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun delFacialData(profileId: String, value: List<String>): Single<Unit> {
        return when (deviceType) {
            // Accepts B0110, Y0110 and Y0910. profile_id takes profileId and features takes the
            // given list, the same features key that moveFacialData uses.
            DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> {
                val command = P2PMethod.PetCamera.delFacialData()
                when (deviceType) {
                    DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> sendRequest(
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
                    else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setRecordingDuration(value: Int): Single<Unit> {
        val command = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.Binary.setRecordingDuration()
            // The station family sends sn and value as JSON under the Camera code.
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethod.Camera.setRecordingDuration()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val data = when (deviceType) {
            // This device takes the duration as a single raw byte
            DeviceType.W0001 -> byteArrayOf(value.toByte())
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> JsonConverter.toBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to value
                )
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun deleteVideo(url: String): Single<Unit> {
        val command = when (deviceType) {
            // B0210 uses the PetCamera code and the camera models use the Camera code. The bodies
            // are identical.
            DeviceType.B0210 -> P2PMethod.PetCamera.deleteVideo()
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.Camera.deleteVideo()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val data = when (deviceType) {
            // The single url is wrapped in a one-element list under value, so the body holds an
            // array even for one file.
            DeviceType.B0210 -> JsonConverter.toBytes(
                mapOf("value" to listOf(url))
            )
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toBytes(
                mapOf("value" to listOf(url))
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest(P2PRequest(RequestIdGenerator.next(), command, data))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun setRecordingMode(mode: RecordingMode): Single<Unit> {
        return when (deviceType) {
            // mode.value is sent rather than the ordinal, so the wire number is whatever
            // RecordingMode assigns to each constant.
            DeviceType.B0210, DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                val command = P2PMethod.PetCamera.setRecordingMode()
                when (deviceType) {
                    DeviceType.B0210, DeviceType.B0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> sendRequest(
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
                    else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }
            }
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    // Completes the first pending request whose id matches the response
    override fun onResponse(response: P2PResponse) {
        // A response whose id has no pending entry is dropped silently. This covers the
        // fire-and-forget sends and requests whose Single was already disposed. The emitter is
        // completed while the session lock is held.
        synchronized(this) {
            val pendingRequest = pendingRequests.find { it.request.id == response.id }
            pendingRequest?.let {
                it.emitter.onSuccess(response)
                // The doFinally in sendRequest2 also removes entries by id. Whichever of the two
                // runs second finds nothing left to remove.
                pendingRequests.remove(it)
            }
        }
    }

    fun setTimeZone(timeZone: TimeZone): Single<Unit> {
        val method = when (deviceType) {
            // B0210, W0001 and the camera models each take the set-time-zone code from a different
            // P2PMethodCodes group.
            DeviceType.B0210 -> P2PMethodCodes.setTimeZone()
            DeviceType.W0001 -> P2PMethodCodes2.setTimeZone()
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethodCodes3.setTimeZone()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // The short name follows Locale.PRC and whether the current instant falls in daylight time
        // for that zone. The same TimeZone can therefore give its standard or its daylight short
        // name depending on when this runs.
        val name = timeZone.getDisplayName(
            timeZone.inDaylightTime(Date()),
            TimeZone.SHORT,
            Locale.PRC
        )
        val data = when (deviceType) {
            DeviceType.B0210 -> JsonConverter.toJsonBytes(mapOf("value" to name))
            // This device takes the raw name bytes instead of a map
            DeviceType.W0001 -> name.encodeToByteArray()
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(mapOf("value" to name))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // extra keeps the TimeZone object itself, while the payload only carries the short name.
        val timezoneRequest = P2PRequest(
            id = RequestIdGenerator.nextRequestId(),
            method = method,
            payload = data,
            extra = mapOf("timeZone" to timeZone)
        )
        return sendRequest2(timezoneRequest)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun sendRequest2(
        request: P2PRequest
    ): Single<P2PResponse> {
        // Single.create is cold, so the body runs once per subscription. Subscribing twice
        // registers and sends the same request id twice.
        return Single.create<P2PResponse> { emitter ->
            val pendingRequest = PendingRequest(request, emitter)
            synchronized(this) {
                // The lambda has no receiver, so this is the session and the lock is the one
                // onResponse and onRequestError take. Registration happens before send, so a reply
                // that arrives at once still finds its emitter.
                pendingRequests.add(pendingRequest)
            }
            // send returns without waiting. The Single completes later, when a callback finds the
            // pending entry.
            send(request)
        }.doFinally {
            // doFinally runs on success, error or disposal, so a disposing caller stops waiting
            // and a later reply finds no entry. No timeout is added here, so a request that gets
            // no reply stays pending until its subscriber disposes.
            synchronized(this) {
                pendingRequests.removeIf {
                    it.request.id == request.id
                }
            }
        }
    }

    fun send(request: P2PRequest) {
        // The connection is looked up from connectParams on every send, so each session talks to
        // whatever connection P2PConnectionManager holds for those parameters.
        val connection = P2PConnectionManager.getOrCreateConnection(connectParams)
        // Adding the session as listener before sending is what routes replies for this request to
        // onResponse, onRequestError and onEvent.
        connection.addListener(this)
        connection.sendRequest(request)
    }

    @Throws(URISyntaxException::class)
    fun transferFile(
        filePath: String,
        destination: String
    ): Single<String> {
        // No device-type check happens here. The downloader decides what to do with filePath and
        // destination for every type.
        return downloader.downloadImage(filePath, destination)
    }

    fun setProfile(
        profileId: String,
        destination: String
    ): Single<String> {
        return when (deviceType) {
            // Accepts Y0110 and Y0910 only. The request is not put through sendRequest2;
            // downloadAudio receives it together with destination and returns the Single of
            // String.
            DeviceType.Y0110, DeviceType.Y0910 -> {
                downloader.downloadAudio(
                    request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = P2PMethodCodes3.setProfile(),
                        payload = JsonConverter.toJsonBytes(mapOf("value" to profileId))
                    ),
                    destination = destination
                )
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun downloadProfile(
        destination: String
    ): Single<String> {
        return when (deviceType) {
            // Accepts Y0110 and Y0910 only. It works like setProfile with an empty payload and its
            // own code, and downloadAudio handles both sending and saving to destination.
            DeviceType.Y0110, DeviceType.Y0910 -> {
                downloader.downloadAudio(
                    request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = P2PMethodCodes3.downloadProfile(),
                        payload = ByteArray(0)
                    ),
                    destination = destination
                )
            }
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun getWatermarkMode(): Single<Watermark.Mode> {
        val method = when (deviceType) {
            // Only the station family is supported. The extracted WatermarkModeInfo is turned into
            // a Watermark.Mode by GetWatermarkModeOf.
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethodCodes.getWatermarkMode()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(
            request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
            )
        )
            .asPayload()
            .checkError(deviceType)
            .extractData<WatermarkModeInfo>()
            .map(GetWatermarkModeOf)
    }

    /**
     * 获取 WiFi 信息
     */
    fun getWiFiInfo(): Single<String> {
        val method = when (deviceType) {
            // Accepts W0001 only, with an empty payload. GetWiFiInfoSsid maps the extracted
            // WiFiInfo to the String that is returned.
            DeviceType.W0001 -> P2PMethodCodes2.getWiFiInfo()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(
            request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = ByteArray(0)
            )
        )
            .asPayload()
            .checkError(deviceType)
            .extractData<WiFiInfo>()
            .map(GetWiFiInfoSsid)
    }

    fun setRingtone(index: Int): Single<Unit> {
        val request = when (deviceType) {
            // W0001 gets index as one byte, so only its low 8 bits arrive, and 256 would be sent
            // as 0.
            DeviceType.W0001 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes2.setRingtone(),
                payload = byteArrayOf(index.toByte()),
                extra = mapOf("ringtoneId" to index),
            )
            // Y0210 and B0210 share a code, and B0110 sends the same JSON under another code.
            // Every branch puts the full index into extra under ringtoneId.
            DeviceType.Y0210, DeviceType.B0210 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes.setRingtone(),
                payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to index)),
                extra = mapOf("ringtoneId" to index),
            )
            DeviceType.B0110 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setRingtone(),
                payload = JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "value" to index)),
                extra = mapOf("ringtoneId" to index),
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            // Accepts BA530, BA531 and BA540 only. All five arguments go into one AlarmInfo nested
            // under htalarm_info; the field names it has on the wire come from AlarmInfo and
            // JsonConverter.
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setTemHumDetection(),
                payload = JsonConverter.toJsonBytes(mapOf("htalarm_info" to AlarmInfo(isOn, temInterval, temMax, humInterval, humMax))),
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun directionalControl(direction: Int): Single<Unit> {
        val request = when (deviceType) {
            // The models with directional control (DeviceType.isControlSupported)
            DeviceType.Y0510,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.directionalControl(),
                payload = JsonConverter.toJsonBytes(mapOf("dir" to direction)),
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun setScreenFlip(value: Int): Single<Unit> {
        val request = when (deviceType) {
            // Accepts the seven camera models. value goes under value unchanged.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setScreenFlip(),
                payload = JsonConverter.toJsonBytes(mapOf("value" to value)),
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun setSentrySound(data: ByteArray): Single<Unit> {
        val request = when (deviceType) {
            // data is the whole payload, with no header or length prefix, unlike the 12-byte
            // header setFaceSound adds.
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.setSentrySound(),
                payload = data,
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }

    fun directionalControlLong(direction: Int): Single<Unit> {
        val request = when (deviceType) {
            // The models with directional control (DeviceType.isControlSupported)
            DeviceType.Y0510,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes3.directionalControlLong(),
                payload = JsonConverter.toJsonBytes(mapOf("dir" to direction)),
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(request)
            .asPayload()
            .checkError(deviceType)
            .toUnit()
    }


    /**
     * Resolves to true only when the device returns mode 1. Any other mode gives false.
     */
    fun isDismountAlertEnabled(): Single<Boolean> {
        val method: P2PMethod = when (deviceType) {
            DeviceType.W0001 -> // W0001 schema: send empty payload.
                P2PMethod.P2PMethodCodes2.isDismountAlertEnabled()

            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.isDismountAlertEnabled()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        /**
         * This must list the same device types as the method selection above, otherwise a
         * supported device would still fail as unsupported.
         */
        val payload: ByteArray = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
            .asPayload<ToggleSettingResult>()
            .checkError(deviceType)
            .extractData<ToggleSettingResult>()
            .map { DismountAlertModeMapper(it) }
    }

    fun setTracking(value: Int): Single<Unit> {
        when (deviceType) {
            // Only the four directional-control models are accepted. value goes under value.
            DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.setTracking(), JsonConverter.toJsonBytes(mapOf("value" to value))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun downloadVideo(filePath: String, destination: String): Single<String> {
        // V1 links fetch the file through a P2PTargetRequest whose MuxerPacketSink writes into
        // destination, and every other version goes to the per-session downloader. Neither path
        // checks deviceType.
        if (connectParams.version === P2PVersion.V1) {
            // On V1 the result is the reply's extracted data turned into text with toString.
            return this.sendRequest2(P2PTargetRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes2.downloadVideo(), JsonConverter.toJsonBytes(mapOf("n" to filePath)), extra = mapOf("filename" to filePath), destination = destination, listener = MuxerPacketSink(destination))
            )
                .asPayload()
                .checkError(deviceType, 1)
                .extractData<Any>()
                .map { it.toString() }
        } else {
            return downloader.downloadVideo(filePath, destination)
        }
    }

    fun setVdThreshold(vdThreshold: Int): Single<Unit> {
        when (deviceType) {
            // Accepts BA530, BA531 and BA540. The key is vd_threshold rather than value.
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.setVdThreshold(), JsonConverter.toJsonBytes(mapOf("vd_threshold" to vdThreshold))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    override fun onRequestError(request: P2PRequest, error: P2PException) {
        synchronized(this) {
            // This mirrors onResponse for failures. The matching emitter receives the P2PException
            // as is, and an error for an id no longer pending is ignored.
            val pending = this.pendingRequests.firstOrNull { it.request.id == request.id }
            if (pending != null) {
                pending.emitter.onError(error)
                this.pendingRequests.remove(pending)
            }
        }
    }

    override fun onEvent(event: P2PEvent) {
        // Every event, whatever its operation, is tracked as p2p_connection with sn, mode,
        // operation, result, duration under time, and the network type.
        val eventData = JsonObject()
        eventData.addProperty("sn", event.deviceId)
        eventData.addProperty("mode", event.mode)
        eventData.addProperty("operation", event.operation)
        eventData.addProperty("result", event.result)
        eventData.addProperty("time", event.duration)
        // Any state other than mobile data is reported as wifi, including no active network.
        eventData.addProperty("network", if (NetworkUtils.isMobileData()) "cellular" else "wifi")
        TrackManager.track("p2p_connection", eventData)
        // Only connect operations also go to EventReporter, with the same fields as tags and
        // detail as an extra. Other operations are tracked only.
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

    fun isLightEnabled(): Single<Boolean> {
        // Accepts W0001 and Y0210 only. LightEnabledModeMapper turns the extracted
        // ToggleSettingResult into the Boolean.
        val method: P2PMethod = when (deviceType) {
            DeviceType.W0001 -> // W0001 schema: send empty payload.
                P2PMethod.P2PMethodCodes2.isLightEnabled()

            DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.isLightEnabled()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // As above, the payload types must match the method selection.
        val payload: ByteArray = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0210 -> JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), method, payload))
            .asPayload<ToggleSettingResult>()
            .checkError(deviceType)
            .extractData<ToggleSettingResult>()
            .map { LightEnabledModeMapper(it) }
    }

    fun setVehicleStatus(value: Int): Single<Unit> {
        when (deviceType) {
            // Accepts the seven camera models. value goes under value.
            DeviceType.Y0110, DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.setVehicleStatus(), JsonConverter.toJsonBytes(mapOf("value" to value))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun faceOpen(value: Boolean): Single<Unit> {
        when (deviceType) {
            // Accepts Y0110 and Y0910. BooleanToIntConverter.toInt supplies the number sent under
            // value.
            DeviceType.Y0110, DeviceType.Y0910 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.faceOpen(), JsonConverter.toJsonBytes(mapOf("value" to BooleanToIntConverter.toInt(value)))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun setVideoQuality(quality: VideoQuality): Single<Unit> {
        when (deviceType) {
            // The station family puts the quality's resolution and codec under separate res and
            // codec keys next to sn.
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes.setVideoQuality(), JsonConverter.toJsonBytes(mapOf("sn" to connectParams.deviceId, "res" to quality.resolution, "codec" to quality.codec))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun faceUpdateName(profileId: String, name: String): Single<Unit> {
        when (deviceType) {
            // Accepts Y0110 and Y0910. profile_id and name are sent as given.
            DeviceType.Y0110, DeviceType.Y0910 -> return this.sendRequest2(P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes3.faceUpdateName(), JsonConverter.toJsonBytes(mapOf("profile_id" to profileId, "name" to name))))
                .asPayload()
                .checkError(deviceType)
                .mapToUnit()

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }

    fun isLightOn(): Single<Int> {
        when (deviceType) {

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
    }


    fun openPersonalized(mode: Int, profileId: String): Single<Unit> {
        // Accepts Y0110 and Y0910 only. mode and profile_id go into the body unchanged.
        val method = when (deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethod.P2PMethodCodes3.openPersonalized()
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
        // Every request gets a new id from RequestIdGenerator.nextRequestId(). checkError is given
        // deviceType after the payload is typed and before the result is mapped.
        return sendRequest2(
            P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Int>()
            .checkError(deviceType = deviceType)
            .extractData<Int>()
            .map { it == 1 }
    }

    fun syncState() {
        // Other types return without sending anything and without any error, since this method
        // returns Unit rather than a Single.
        when (deviceType) {
            // Fire-and-forget request; no response is awaited
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,

            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> {
                // This uses send and not sendRequest2, so no pending entry is registered.
                send(
                    P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = P2PMethod.P2PMethodCodes3.syncState(),
                        payload = byteArrayOf(),
                    )
                )
            }
            else -> {
            }
        }
    }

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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Int>()
            .checkError(deviceType = deviceType)
            .extractData<Int>()
            .map { it == 1 }
    }

    fun setWatermarkMode(mode: Watermark.Mode): Single<Unit> {
        // This is the same as passing a null time format.
        return setWatermarkMode(mode, null)
    }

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
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.setWatermarkMode()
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
                // The camera models send osd and time_format. With a null format the map holds a
                // null time_format, and whether that key then appears in the JSON depends on
                // JsonConverter.
                JsonConverter.toBytes(
                    mapOf(
                        "osd" to mode.value,
                        "time_format" to format?.value,
                    )
                )
            }
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> {
                // The station family ignores format and sends only the mode's value with sn.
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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * W0001, B0210 and B0110 each take their own method code and payload.
     */
    fun setVolume(value: Int): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.setVolume()
            DeviceType.B0210 -> P2PMethod.P2PMethodCodes.setVolume()
            DeviceType.B0110 -> P2PMethod.P2PMethodCodes3.setVolume()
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
            // Only the low 8 bits of value are sent to W0001, so 300 goes out as 44 and -1 as
            // 0xFF. The properties below still carry the full Int.
            DeviceType.W0001 -> byteArrayOf(value.toByte())
            DeviceType.B0210 -> JsonConverter.toBytes(mapOf("value" to value))
            DeviceType.B0110 -> JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId, "value" to value))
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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
                extra = mapOf(
                    "volume" to value
                ),
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Only B0210 supports this. The SSID and password go under the JSON keys s and p.
     */
    fun setWifi(ssid: String, password: String): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.B0210 -> P2PMethod.P2PMethodCodes.setWifi()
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
            DeviceType.B0210 -> JsonConverter.toBytes(mapOf("s" to ssid, "p" to password))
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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    fun formatSDCard(): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.B0210 -> P2PMethod.P2PMethodCodes.formatSdCard()
            // W0001 on a V1 link uses the legacy CommandCode constant, just as getSDCardInfo does
            // for reading.
            DeviceType.W0001 -> if (connectParams.version === P2PVersion.V1) CommandCode.P2P_SET_STORAGE_FORMAT else P2PMethod.P2PMethodCodes2.formatSdCard()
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
            DeviceType.B0210, DeviceType.W0001, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> byteArrayOf()
            else -> {
                return Single.error(
                    P2PException(
                        -1003,
                        "Unsupported device",
                    )
                )
            }
        }
        // Every accepted type sends an empty payload, and extra always carries enabled set to
        // true.
        return sendRequest2(
            P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
                extra = mapOf("enabled" to true),
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }

    /**
     * Only Y0110 and Y0910 support this. The reply payload is parsed as AllFacialData before the
     * data is extracted.
     */
    fun getAllFacialData(): Single<AllFacialData> {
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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<AllFacialData>()
            .checkError(deviceType = deviceType)
            .extractData()
    }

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
                // features is the given ArrayList sent as is, with old_profile_id and
                // new_profile_id beside it.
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
                id = RequestIdGenerator.nextRequestId(),
                method = method,
                payload = payload,
            )
        )
            .asPayload<Any>()
            .checkError(deviceType = deviceType)
            .mapToUnit()
    }


    // Returns the id of the sent request, or -1 when the device type has no file upload.
    fun startFileUpload(filename: String, start: Int): Int =
        when (deviceType) {
            // interval is fixed at 0, while filename and start are sent as given. -1 can never be
            // a valid result for an unsupported type because no request is made.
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
                    // This uses send, not sendRequest2, so no response is awaited here. The
                    // returned id is the only way for a caller to match later replies.
                    send(it)
                }.id
            else -> -1
        }

    fun resetDirectional(): Single<Unit> {
        val method = when (deviceType) {
            // Accepts six types, the four directional-control models plus Y0110 and Y0910, with an
            // empty payload.
            Y0110, Y0910, BA530, BA531, Y0510, BA540 -> P2PMethod.Lock.resetDirectional()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            Y0110, Y0910, BA530, BA531, Y0510, BA540 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            // Accepts BA540, Y0110 and Y0910 with an empty payload. Its code differs from both
            // clearAllData and delAllFacialData.
            BA540, Y0110, Y0910 -> P2PMethod.Lock.thoroughClearFaceData()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            BA540, Y0110, Y0910 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            B0210 -> P2PMethod.Hub.getConnectionMode()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val bytes = when (deviceType) {
            B0210 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendRequest2(
            P2PRequest(
                RequestIdGenerator.nextRequestId(),
                method,
                bytes,
            )
        ).asPayload()
            .checkError(deviceType = deviceType)
            .extractData<Any>()
            .map { data -> data.toString().toInt() }
    }

    fun removeDeviceSDAllDay(sn: String, value: String): Single<Unit> {
        val method = when (deviceType) {
            // B0210 takes the Hub code, while the camera models take the Lock code.
            Y0510, Y0110, Y0910, BA530, BA531, Y0310, BA540 -> P2PMethod.Lock.removeDeviceSDAllDay()
            B0210 -> P2PMethod.Hub.removeDeviceSDAllDay()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            Y0510, Y0110, Y0910, BA530, BA531, Y0310, BA540 -> JsonConverter.toJsonBytes(
                mapOf("value" to value)
            )
            // Only B0210 uses the sn argument, and it takes it from the caller rather than
            // connectParams. The camera models send just value and ignore sn.
            B0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to sn,
                    "value" to value,
                )
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            // Accepts B0210 only. value goes under value as given.
            B0210 -> P2PMethod.Hub.removeRingtone()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            B0210 -> JsonConverter.toJsonBytes(mapOf("value" to value))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            Y0410, Y0420, Y0210, B0110 -> P2PMethod.Hub.unbindCamera()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            // subscriptionId may be null and goes into the map as is, beside the session's
            // deviceId as sn.
            Y0410, Y0420, Y0210, B0110 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "subscription_id" to subscriptionId,
                )
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            // Accepts B0110 and Y0110, both sending the session's own deviceId as sn.
            B0110, Y0110 -> P2PMethod.Lock.unbindB0110()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            B0110, Y0110 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                )
            )
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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

    fun rebootDevice(): Single<Unit> =
        when (deviceType) {
            // Accepts the seven camera models with an empty payload. No other family has a reboot
            // command here.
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
            else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }

    fun unbindAllCameras(): Single<Unit> {
        val method = when (deviceType) {
            // Accepts B0210 only, with an empty payload.
            B0210 -> P2PMethod.Hub.unbindAllCameras()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            B0210 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
            // Accepts BA540 and Y0110 only, with an empty payload.
            BA540, Y0110 -> P2PMethod.Lock.unbindAllB0110()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            BA540, Y0110 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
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
     * Each supported DeviceType needs a branch here and in the payload when below; other types
     * get the unsupported-device error.
     */
    fun getDeviceInfo(): Single<DeviceInfo> {
        val method = when (deviceType) {
            Y0310 -> P2PMethod.Basic.getDeviceInfo()
            Y0510, Y0110, BA540, Y0910, BA530, BA531 -> P2PMethod.Lock.getDeviceInfo()
            Y0410, Y0420, Y0210, B0110, B0210 -> P2PMethod.Hub.getDeviceInfo()
            // The legacy link answers this code with the version and battery replies together
            // (P2PVersionRequest).
            W0001 -> P2PMethod.P2PMethodCodes2.versionInfo()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val req = when (deviceType) {
            Y0310 -> ByteArray(0)
            Y0510, Y0110, BA540, Y0910, BA530, BA531 -> ByteArray(0)
            Y0410, Y0420, Y0210, B0110 -> JsonConverter.toJsonBytes(
                mapOf("sn" to connectParams.deviceId)
            )
            // B0210 gets an empty JSON map, not the zero-length payload the locks get, even though
            // it uses the same Hub method as the sn-carrying models.
            B0210 -> JsonConverter.toJsonBytes(emptyMap<String, Any>())
            W0001 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // The DeviceInfo is the extracted data. getSignal, getTimeZone, getVolume and
        // getNightVision reuse this method, so each of their calls costs one device-info request.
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


    fun getDismountSensitivity(): Single<Int> {
        // Accepts Y0410 and Y0420. Only the sense field of the extracted DismountSensitivity
        // reaches the caller.
        val cmd = when(deviceType) {
            DeviceType.Y0410,
            DeviceType.Y0420 -> P2PMethodCodes.getDismountSensitivity()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.Y0410,
            DeviceType.Y0420 -> JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<DismountSensitivity>()
            .checkError(deviceType)
            .extractData<DismountSensitivity>()
            .map { it.sense }
    }

    fun updateFirmware(): Single<Unit> {
        val cmd = when(deviceType) {
            // Y0110 and W0001 share one code from the P2PMethodCodes2 group.
            DeviceType.Y0110, DeviceType.W0001 -> P2PMethodCodes2.updateFirmware()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val params = when(deviceType) {
            // The firmware update command carries an empty payload.
            DeviceType.Y0110, DeviceType.W0001 -> ByteArray(0)
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType, 61)
            .mapToUnit()
    }

    fun uploadFacePic(name: String?,
                      type: Int,
                      size: Int,
                      data: ByteArray): Single<ProfileInfo> {
        val cmd = when(deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethodCodes3.uploadFacePic()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // A null or empty name sends 12 zero bytes. A non-empty name is zero-padded to 12 bytes;
        // a longer one keeps its own encoded length.
        var nameBytes = ByteArray(12)
        if (!name.isNullOrEmpty()) {
            // copyOf pads with zeros up to 12 bytes or keeps a longer array whole. For example,
            // "cat" (3 bytes) becomes c, a, t followed by 9 zeros.
            nameBytes = name.toByteArray().let { it.copyOf(maxOf(12, it.size)) }
        }
        // little-endian
        val typeBytes = byteArrayOf((type shr 0).toByte(), (type shr 8).toByte(), (type shr 16).toByte(), (type shr 24).toByte())
        val sizeBytes = byteArrayOf((size shr 0).toByte(), (size shr 8).toByte(), (size shr 16).toByte(), (size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> Buffer().apply {
                // The layout is name bytes, type, size, then data. size is written as passed
                // rather than taken from data.size, so the two are not tied together here.
                write(nameBytes)
                write(typeBytes)
                write(sizeBytes)
                write(data)
            }.readByteArray()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<ProfileInfo>()
            .checkError(deviceType)
            .extractData()
    }

    fun getNightVision(): Single<Int> = when(deviceType) {
        // The camera models read nightVisionMode from device info and use 0 when it is null.
        DeviceType.Y0310,
        DeviceType.Y0510,
        DeviceType.Y0110,
        DeviceType.Y0910,
        DeviceType.BA530,
        DeviceType.BA531,
        DeviceType.BA540 ->
            getDeviceInfo().map { it.nightVisionMode ?: 0 }
        DeviceType.Y0410,
        DeviceType.Y0420,
        DeviceType.Y0210 -> {
            val cmd = when(deviceType) {
                // Y0210 has its own query code, and Y0410 and Y0420 share the other one.
                DeviceType.Y0210 -> P2PMethodCodes.getNightVisionY0210()
                else -> P2PMethodCodes.getNightVision()
            }
            // NightVisionLedParser maps the map of numbers to the Int. If it returns null, !!
            // throws NullPointerException inside map and the Single fails.
            sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))))
                .asPayload<Map<String, Double>>()
                .checkError(deviceType)
                .extractData<Map<String, Double>>()
                .map { NightVisionLedParser(it)!! }
        }
        else ->
            Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    fun sendAlarm(sn: String): Single<Unit> {
        val cmd = when(deviceType) {
            // Y0110 and Y0910 send an empty payload, so the sn argument is unused for them.
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethodCodes3.sendAlarm()
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethodCodes.sendAlarm()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> ByteArray(0)
            // The station family takes sn from the caller rather than connectParams, so an alarm
            // can name a serial other than the session's own.
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> JsonConverter.toBytes(mapOf("sn" to sn))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun uploadRing(sn: String,
                   type: Int,
                   name: String,
                   data: ByteArray): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B0110 -> P2PMethodCodes3.uploadRing()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // little-endian
        val typeBytes = byteArrayOf((type shr 0).toByte(), (type shr 8).toByte(), (type shr 16).toByte(), (type shr 24).toByte())
        // The length field is data.size, so it always matches the bytes that follow. type is
        // little-endian in the same way, with 3 becoming 03 00 00 00.
        val lenBytes = byteArrayOf((data.size shr 0).toByte(), (data.size shr 8).toByte(), (data.size shr 16).toByte(), (data.size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.B0110 -> Buffer().apply {
                // sn and name are encoded as UTF-8 by toByteArray and written back to back with no
                // separator. With 1000 bytes of data the whole body is 48 + 4 + 4 + 1000 = 1056
                // bytes.
                write(sn.toByteArray())
                write(name.toByteArray())
                // size here is the bytes of sn plus name written so far. For example, a 16-byte
                // sn and a 10-byte name get 22 zero bytes. If the two together exceed 48 bytes,
                // the array size is negative and construction throws.
                write(ByteArray(48 - size.toInt()) { 0 }) // zero padding of sn and name up to 48 bytes
                write(typeBytes)
                write(lenBytes)
                write(data)
            }.readByteArray()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun sentryModeOpen(isOpen: Boolean): Single<Unit> {
        val cmd = when(deviceType) {
            // Accepts Y0110 and Y0910. isOpen.toInt() supplies the number under value.
            DeviceType.Y0110,
            DeviceType.Y0910 -> P2PMethodCodes3.sentryModeOpen()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.Y0110,
            DeviceType.Y0910 -> JsonConverter.toBytes(mapOf("value" to isOpen.toInt()))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun uploadRingB0210(id: Int, data: ByteArray): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B0210 -> P2PMethodCodes.uploadRingB0210()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        // little-endian
        val typeBytes = byteArrayOf((id shr 0).toByte(), (id shr 8).toByte(), (id shr 16).toByte(), (id shr 24).toByte())
        val lenBytes = byteArrayOf((data.size shr 0).toByte(), (data.size shr 8).toByte(), (data.size shr 16).toByte(), (data.size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.B0210 -> Buffer().apply {
                write(typeBytes)
                write(lenBytes)
                write(data)
            }.readByteArray()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun setCameraLightStatus(status: Int): Single<Unit> {
        val cmd = when(deviceType) {
            // Y0410 and Y0420 are accepted here with the P2PMethodCodes3 code and a body holding
            // only value, without sn.
            DeviceType.Y0310, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0510, DeviceType.Y0910, DeviceType.Y0110, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethodCodes3.setCameraLightStatus()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.Y0310, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0510, DeviceType.Y0910, DeviceType.Y0110, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toBytes(mapOf("value" to status))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun getPIRDelayTime(): Single<Int> {
        val params = when(deviceType) {
            // Y0110 shares the empty payload and code that W0001 uses, while the station family
            // sends sn. Only the time field of the extracted PIRDelayTimeInfo is returned.
            DeviceType.Y0110, DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val cmd = when(deviceType) {
            DeviceType.Y0110, DeviceType.W0001 -> P2PMethodCodes2.getPIRDelayTime()
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.Y0210 -> P2PMethodCodes.getPIRDelayTime()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestIdGenerator.next(), cmd, params))
            .asPayload<PIRDelayTimeInfo>()
            .checkError(deviceType)
            .extractData<PIRDelayTimeInfo>()
            .map { it.time }
    }


    fun setCameraSwitchStatus(status: Int): Single<Unit> = when (deviceType) {
        // Accepts the seven camera models. status goes under value, and getCameraSwitchStatus
        // reads the setting back with 1 as true.
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
            val method = P2PMethod.P2PMethodCodes3.setCameraSwitchStatus()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    val jsonBytes = JsonConverter.toJsonBytes(mapOf("value" to status))
                    val request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    fun setCryDetection(status: Int): Single<Unit> = when (deviceType) {
        // Accepts the seven camera models. status goes under value unchanged.
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
            val method = P2PMethod.P2PMethodCodes3.setCryDetection()
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    val jsonBytes = JsonConverter.toJsonBytes(mapOf("value" to status))
                    val request = P2PRequest(
                        id = RequestIdGenerator.nextRequestId(),
                        method = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    fun getPIRInfo(): Single<PIRInfo> {
        val method = when (deviceType) {
            // W0001 sends an empty payload and the station family sends sn. The extracted PIRInfo
            // passes through PIRInfoValidator before reaching the caller.
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.getPIRInfo()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.getPIRInfo()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val jsonBytes = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId
                )
            )

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val request = P2PRequest(
            id = RequestIdGenerator.nextRequestId(),
            method = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<PIRInfo>()
            .checkError(
                deviceType = deviceType,
            )
            .extractData<PIRInfo>()
            .map(PIRInfoValidator)
    }

    fun setDetectionZone(
        value: List<List<Double>>,
        useWidthAndHeight: Boolean,
    ): Single<Unit> {
        val method = when (deviceType) {
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.setDetectionZone()
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> P2PMethod.P2PMethodCodes3.setDetectionZone()
            // Only this family picks its method code from useWidthAndHeight. For every other type
            // the flag has no effect on the request.
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                if (useWidthAndHeight) {
                    P2PMethod.P2PMethodCodes.setDetectionZoneWithSize()
                } else {
                    P2PMethod.P2PMethodCodes.setDetectionZone()
                }
            }

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val jsonBytes = when (deviceType) {
            // W0001 gets the bare list of zones as its JSON body, with no wrapper map.
            DeviceType.W0001 -> JsonConverter.toJsonBytes(value)
            // The camera models nest the zones as mdinfo.rect. Y0110 is not in this list, although
            // setDetectionZoneY0510 accepts it.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> JsonConverter.toJsonBytes(
                mapOf(
                    "mdinfo" to mapOf(
                        "rect" to value,
                    )
                )
            )

            // value holds the output of JsonConverter.toJson, so the zones, or the map of zones,
            // width and height, are encoded first and that result is then put into the outer map
            // with sn.
            DeviceType.Y0410, DeviceType.Y0420 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to if (useWidthAndHeight) {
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

            DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId,
                    "value" to if (useWidthAndHeight) {
                        // Y0210 uses its own width and height constants in place of those of Y0410
                        // and Y0420, and is otherwise built the same way.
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

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val request = P2PRequest(
            id = RequestIdGenerator.nextRequestId(),
            method = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<Any>()
            .checkError(
                deviceType = deviceType,
            )
            .mapToUnit()
    }

    fun setDetectionZoneY0510(value: List<Any>): Single<Unit> = when (deviceType) {
        // This accepts all seven camera models, Y0110 included. value goes directly under mdinfo
        // with no rect wrapper, so the caller supplies the whole inner structure.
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
                        id = RequestIdGenerator.nextRequestId(),
                        method = method,
                        payload = jsonBytes,
                    )
                    sendRequest(request).asPayload<Any>()
                        .checkError(
                            deviceType = deviceType,
                        )
                        .mapToUnit()
                }

                else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
            }
        }

        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    fun getRecordingDuration(): Single<Int> {
        val method = when (deviceType) {
            // W0001 sends an empty payload and the station family sends sn. The Int is the reply's
            // extracted data.
            DeviceType.W0001 -> P2PMethod.P2PMethodCodes2.getRecordingDuration()
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> P2PMethod.P2PMethodCodes.getRecordingDuration()
            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val jsonBytes = when (deviceType) {
            DeviceType.W0001 -> ByteArray(0)
            DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId
                )
            )

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }
        val request = P2PRequest(
            id = RequestIdGenerator.nextRequestId(),
            method = method,
            payload = jsonBytes,
        )
        return sendRequest(request).asPayload<Int>()
            .checkError(
                deviceType = deviceType,
            )
            .extractData()
    }

    @Suppress("LiftReturnOrAssignment")
    fun setDismountAlertEnabled(enabled: Boolean): Single<Unit> = when (deviceType) {
        // W0001 gets one byte from enabled.toByte() and keeps the Boolean in extra under enabled.
        DeviceType.W0001 -> {
            val request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethod.P2PMethodCodes2.setDismountAlertEnabled(),
                payload = byteArrayOf(enabled.toByte()),
                extra = mapOf("enabled" to enabled),
            )
            // Unlike the other branch, this one extracts the response data, whose mode must be 0,
            // before mapping to Unit, so errors from extractData propagate here.
            sendRequest(request).asPayload<ToggleSettingResult>()
                .checkError(
                    deviceType = deviceType,
                )
                .extractData<ToggleSettingResult>()
                .map { SetDismountAlertEnabledW0001ResultCheck(it) }
        }

        // The station family sends the converted byte under value next to sn, and the reply
        // content is discarded after checkError.
        DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
            val request = P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethod.P2PMethodCodes.setDismountAlertEnabled(),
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

        else -> Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
    }

    /**
     * sendRequest and sendCmd are private names for sendRequest2, so every command above shares
     * one pending list and one reply path.
     */
    private fun sendRequest(request: P2PRequest): Single<P2PResponse> = sendRequest2(request)

    private fun sendCmd(request: P2PRequest): Single<P2PResponse> = sendRequest2(request)
}
