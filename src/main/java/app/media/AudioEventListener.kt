/*
 * DeviceClient's reader threads call these methods, not the main thread. They report a lost
 * connection through onStatus, each parsed JSON reply through the method its replies table names
 * for that command, and the raw bodies of video and audio packets. Every method has an empty
 * default, so a subclass overrides only what it needs.
 */
package app.media

import org.json.JSONObject

/**
 * What the legacy camera client (app.p2p.session.DeviceClient) reports: the connection status,
 * each command's JSON reply by its name, and media. All do nothing unless overridden.
 */
abstract class AudioEventListener {
    /**
     * DeviceClient passes the negative PPCS status that ended the channel 0 read, and only while
     * the client was still running.
     */
    open fun onStatus(code: Int) {}
    open fun onJson(code: Int, json: JSONObject?) {}
    open fun onAudioData(data: ByteArray?, size: Int, timeStamp: Long) {}
    open fun onFrame(json: JSONObject?) {}
    /**
     * From DeviceClient, iType is the header type and frame_no the header sequence, pts and
     * incomplete are 0, and frame_count is 1.
     */
    open fun onVideoData(data: ByteArray?, size: Int, iType: Int, pts: Int, frame_no: Int, incomplete: Int, frame_count: Int, timeStamp: Long) {}
    open fun onSetNetWifi(json: JSONObject?) {}
    open fun onSetFlip(json: JSONObject?) {}
    open fun onSensorValue(json: JSONObject?) {}
    open fun onStatusParams(json: JSONObject?) {}
    open fun onReversePlayback(json: JSONObject?) {}
    open fun onTalkAudio(json: JSONObject?) {}
    open fun onStartLive(json: JSONObject?) {}
    open fun onLiveAudio(json: JSONObject?) {}
    open fun onMessage(json: JSONObject?) {}
    open fun onStatusParamUpdate(json: JSONObject?) {}
    open fun onDeviceHardware(json: JSONObject?) {}
    open fun onDeviceFirmware(json: JSONObject?) {}
    open fun onPause(json: JSONObject?) {}
    open fun onLivePause(json: JSONObject?) {}
    open fun onResume(json: JSONObject?) {}
    open fun onGetNetWifi(json: JSONObject?) {}
    open fun onAlarmSetting(json: JSONObject?) {}
    open fun onGetFlip(json: JSONObject?) {}
    open fun onSeek(json: JSONObject?) {}
    open fun onDeviceInfo(json: JSONObject?) {}
    open fun onDeviceNetwork(json: JSONObject?) {}
    open fun onStop(json: JSONObject?) {}
    open fun onRecordingStatus(json: JSONObject?) {}
    open fun onLockSystem(json: JSONObject?) {}
    open fun onStorageStat(json: JSONObject?) {}
    open fun onStorageFormat(json: JSONObject?) {}
    open fun onRecordingMode(json: JSONObject?) {}
    open fun onVolume(json: JSONObject?) {}
    open fun onRelease(json: JSONObject?) {}
}
