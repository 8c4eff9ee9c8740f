/*
 * Opens one PPCS session to a device and starts three daemon reader threads, one per channel. Each
 * reader parses a 24-byte header with PacketCodec, reads the body that follows and hands it to the
 * listener. Command methods build a body with PacketCodec and write it as one packet on channel 0.
 * The caller and the readers share the session handle and the running flag: a reader stops once
 * running is cleared or its handle is no longer the current one. connect must come first, because
 * every write checks for a valid session.
 */
package app.p2p.session

import app.camera.protocol.PacketCodec
import app.media.AudioEventListener
import app.wakeup.ConnectParam
import app.wakeup.DeviceAccount
import com.p2p.pppp_api.PPCS_APIs
import com.p2p.pppp_api.st_PPCS_Session
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * The legacy camera client that XmP2PConnection drives (W0001 firmware, P2PVersion.V1): one PPCS
 * session, every command a JSON body in the legacy packet of PacketCodec (24-byte header, command
 * at 14..15), replies read on channel 0 and reported to the listener under their names; video
 * arrives on channel 1 and audio on channel 2 in the same packets. Calls return the SDK's result:
 * 0 or more when sent, a negative PPCS code otherwise.
 */
class DeviceClient {
    /**
     * -1 means no session. connect sets the PPCS handle here and disconnect puts it back, which
     * also ends the loops of readers started for the old handle.
     */
    private var session = -1
    /**
     * Read again for every packet, so a listener set after connect applies from the next packet
     * on. With no listener, bodies are read and dropped.
     */
    private var listener: AudioEventListener? = null

    /**
     * Written on the caller's thread and read by the three reader threads.
     */
    @Volatile
    private var running = false

    /** Command codes of the legacy device and the listener callback each one's reply goes to. */
    private val replies = mapOf<Int, AudioEventListener.(JSONObject) -> Unit>(
        DEVICE_INFO to { onDeviceInfo(it) }, ALARM_SETTING to { onAlarmSetting(it) },
        STORAGE to { onStorageStat(it) }, WIFI to { onSetNetWifi(it) }, TIME to { onLivePause(it) },
        FIRMWARE to { onDeviceFirmware(it) }, HARDWARE to { onDeviceHardware(it) },
        NETWORK to { onDeviceNetwork(it) }, FORMAT to { onStorageFormat(it) },
        DEVICE_SETTING to { onLockSystem(it) }, NET_MODE to { onStop(it) },
        STREAM_INFO to { onStatusParams(it) }, CHANNEL_SETTING to { onStatusParamUpdate(it) },
        AUDIO_SETTING to { onLiveAudio(it) }, RINGTONE to { onRecordingStatus(it) },
        GET_FLIP to { onGetFlip(it) }, RECORDING_MODE to { onRecordingMode(it) },
        CONTROL_MODE to { onGetNetWifi(it) }, SET_FLIP to { onSetFlip(it) }, FILE to { onStartLive(it) },
        START_PLAY to { onResume(it) }, STOP_PLAY to { onResume(it) }, QUALITY to { onSensorValue(it) },
        TALK to { onPause(it) }, VIDEO_MODE to { onReversePlayback(it) }, TALK_AUDIO to { onTalkAudio(it) },
    )

    fun getSession(): st_PPCS_Session? {
        val info = st_PPCS_Session()
        return if (session >= 0 && PPCS_APIs.PPCS_Check(session, info) == 0) info else null
    }

    fun setListener(listener: AudioEventListener) {
        this.listener = listener
    }

    /**
     * A negative handle from PPCS_ConnectByServer is returned as it is, and nothing else changes.
     * session and running are set before the threads start, because the read loop exits at once
     * unless both hold.
     */
    fun connect(account: DeviceAccount, param: ConnectParam): Int {
        val handle = PPCS_APIs.PPCS_ConnectByServer(account.address, param.connectMode, param.udpPort, param.serviceString)
        if (handle < 0) return handle
        session = handle
        running = true
        // PacketCodec gets the device address before any packet is built, starting with the login
        // packet below. The serial is the address up to its first colon, or all of it when it has
        // no colon.
        PacketCodec.detectProtocol(account.address)
        PacketCodec.setCameraSn(account.address.substringBefore(":"))
        for (channel in 0..2) thread(isDaemon = true, name = "legacy-$channel-$handle") { read(handle, channel) }
        // LOGIN has no entry in replies, so the device's answer to login reaches no listener
        // callback. The return value only tells whether the write succeeded.
        return command(LOGIN, PacketCodec.createBaseJson().put("username", account.username).put("password", account.password))
    }

    fun disconnect() {
        // running is cleared before the close, so readers that fail afterwards do not report
        // onStatus.
        running = false
        if (session >= 0) PPCS_APIs.PPCS_ForceClose(session)
        session = -1
    }

    private fun command(code: Int, body: JSONObject): Int = send(code, body.toString().toByteArray())

    private fun send(code: Int, body: ByteArray?): Int {
        if (session < 0) return PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE
        val packet = PacketCodec.buildDataPacket(code.toShort(), body ?: ByteArray(0))
        val written = PPCS_APIs.PPCS_Write(session, 0, packet, packet.size)
        return if (written < 0) written else 0
    }

    /** Reads packets of one channel until the session ends; a lost session is reported once. */
    private fun read(handle: Int, channel: Int) {
        val header = ByteArray(HEADER)
        while (running && handle == session) {
            val size = intArrayOf(HEADER)
            // The 500 ms wait lets the loop recheck running and the handle about twice a second.
            val status = PPCS_APIs.PPCS_Read(handle, channel.toByte(), header, size, 500)
            // A timeout with no bytes just loops again. A timeout that delivered part of a header
            // falls through to the error branch below.
            if (status == PPCS_APIs.ERROR_PPCS_TIME_OUT && size[0] == 0) continue
            if (status < 0) {
                // Only the channel 0 reader reports, so a lost session gives one onStatus call,
                // not three.
                if (channel == 0 && running) listener?.onStatus(status)
                return
            }
            val info = PacketCodec.parseResponse(header) ?: continue
            val body = ByteArray(info.headerLength)
            // An incomplete body is dropped. If the session has ended, the loop test then stops
            // the thread.
            if (body.isNotEmpty() && !readFully(handle, channel, body)) continue
            // The body is read even with no listener, so the next read starts at a header.
            val callback = listener ?: continue
            when (channel) {
                // For example, a JSON body carrying STORAGE goes to onStorageStat. A body that is
                // not JSON, or a command with no entry in replies, is dropped.
                0 -> runCatching { JSONObject(String(body)) }.getOrNull()?.let { replies[info.extra]?.invoke(callback, it) }
                1 -> callback.onVideoData(body, body.size, info.type, 0, info.sequence, 0, 1, info.timestamp)
                else -> callback.onAudioData(body, body.size, info.timestamp)
            }
        }
    }

    /** Reads the whole body, waiting out timeouts while the session lasts; false when it could not. */
    private fun readFully(handle: Int, channel: Int, buf: ByteArray): Boolean {
        var got = 0
        while (got < buf.size && running && handle == session) {
            // Each read asks only for the bytes still missing. For example, a 1000-byte body that
            // yields 600 bytes and then times out is finished by a second read of 400.
            val part = ByteArray(buf.size - got)
            val size = intArrayOf(part.size)
            val status = PPCS_APIs.PPCS_Read(handle, channel.toByte(), part, size, 5000)
            // Bytes from a read that timed out are kept as well. The count is clamped so the copy
            // stays inside both arrays.
            val count = size[0].coerceIn(0, part.size)
            System.arraycopy(part, 0, buf, got, count)
            got += count
            if (status < 0 && status != PPCS_APIs.ERROR_PPCS_TIME_OUT) return false
        }
        return got == buf.size
    }

    /**
     * The requests below only send. Each answer arrives later through the listener callback that
     * replies maps to the same code.
     */
    fun getDeviceInfo() = send(DEVICE_INFO, PacketCodec.buildInfoRequest(0))
    fun getDeviceStatus(channel: Int) = send(ALARM_SETTING, PacketCodec.buildInfoRequest(channel))
    fun getStorageStat() = send(STORAGE, PacketCodec.buildInfoRequest(0))
    fun getWifiInfo(channel: Int, scan: Boolean) = send(WIFI, PacketCodec.buildScanCommand(channel, scan))
    fun syncTime(seconds: Long, zone: Int, twelveHour: Int) = send(TIME, PacketCodec.buildTimeCommand(seconds, 0, zone, twelveHour))
    fun getFirmwareInfo(channel: Int) = send(FIRMWARE, PacketCodec.buildInfoRequest(channel))
    fun getHardwareInfo(channel: Int) = send(HARDWARE, PacketCodec.buildInfoRequest(channel))
    fun getNetworkInfo(channel: Int) = send(NETWORK, PacketCodec.buildInfoRequest(channel))
    fun setStorageFormat(format: Int, channel: Int) = send(FORMAT, PacketCodec.buildTypeCommand(channel, format))
    fun setSensitivity(sensitivity: Int, channel: Int) = send(DEVICE_SETTING, PacketCodec.buildSensitivityCommand(channel, sensitivity))
    fun setMode(channel: Int, mode: Int) = send(NET_MODE, PacketCodec.buildTypeCommand(channel, mode))
    fun getStatusParams(channel: Int) = send(STREAM_INFO, PacketCodec.buildInfoRequest(channel))
    fun getStatusDetails() = send(CHANNEL_SETTING, PacketCodec.buildInfoRequest(0))
    fun setVolume(channel: Int, volume: Int) = send(AUDIO_SETTING, PacketCodec.buildVolumeCommand(channel, volume))
    fun setRingtone(ringtoneId: Int) = send(RINGTONE, PacketCodec.buildToneCommand(0, ringtoneId))
    fun getFlip(channel: Int, type: Int) = send(GET_FLIP, PacketCodec.buildTypeCommand(channel, type))
    fun setRecordingMode(channel: Int, type: Int, ctrl: Int) = send(RECORDING_MODE, PacketCodec.buildTypeControlCommand(channel, type, ctrl))
    fun getControlMode(channel: Int) = send(CONTROL_MODE, PacketCodec.buildChannelQuery(channel))
    fun setFlip(channel: Int, ctrl: Int) = send(SET_FLIP, PacketCodec.buildCtrlCommand(channel, ctrl))
    fun downloadFile(dir: String, file: String, type: Int, channel: Int) = send(FILE, PacketCodec.buildFileCommand(channel, dir, file, type))
    fun startVideo() = send(START_PLAY, PacketCodec.buildChannelRequest(0))
    fun stopVideo() = send(STOP_PLAY, PacketCodec.buildChannelRequest(0))
    /**
     * Audio on and off share AUDIO_MODE and differ only in the control value, 1 or 0. AUDIO_MODE
     * has no entry in replies.
     */
    fun startAudio() = send(AUDIO_MODE, PacketCodec.buildCtrlCommand(0, 1))
    fun stopAudio() = send(AUDIO_MODE, PacketCodec.buildCtrlCommand(0, 0))
    fun setResolution(resolution: Int, channel: Int) = send(QUALITY, PacketCodec.buildResolutionCommand(channel, resolution))
    /**
     * Talk on and off share TALK with control 1 or 0, and both replies go to onPause.
     */
    fun startTalk() = send(TALK, PacketCodec.buildControlCommand(0, 1))
    fun stopTalk() = send(TALK, PacketCodec.buildControlCommand(0, 0))
    fun startReversePlayback() = send(VIDEO_MODE, PacketCodec.buildChannelRequest(0))
    fun startTalkAudio(channel: Int) = send(TALK_AUDIO, PacketCodec.buildChannelRequest(channel))

    /** Talk audio goes raw on channel 2. */
    fun sendTalkData(data: ByteArray, offset: Int, length: Int): Int {
        if (session < 0) return PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE
        // The bytes go out without a packet header, unlike send. An offset plus length past the
        // end of the array throws from copyOfRange.
        val written = PPCS_APIs.PPCS_Write(session, 2, data.copyOfRange(offset, offset + length), length)
        return if (written < 0) written else 0
    }

    companion object {
        private const val HEADER = 24

        // The legacy command codes (as in BaseP2pSession where it has them)
        const val START_PLAY = 100
        const val STOP_PLAY = 102
        const val QUALITY = 124
        const val LOGIN = 200
        const val DEVICE_INFO = 302
        const val FIRMWARE = 303
        const val HARDWARE = 304
        const val AUDIO_MODE = 305
        const val NETWORK = 306
        const val DEVICE_SETTING = 309
        const val TIME = 310
        const val VIDEO_MODE = 313
        const val AUDIO_SETTING = 326
        const val ALARM_SETTING = 358
        const val CHANNEL_SETTING = 359
        const val STREAM_INFO = 361
        const val NET_MODE = 369
        const val STORAGE = 371
        const val FORMAT = 372
        const val RINGTONE = 373
        const val GET_FLIP = 374
        const val RECORDING_MODE = 375
        const val CONTROL_MODE = 376
        const val SET_FLIP = 377
        const val FILE = 378
        const val TALK = 379
        const val TALK_AUDIO = 380
        const val WIFI = 381
    }
}
