package stubs.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The command table of the app (com.belvivik.p2p.P2PMethod and P2PCommand, the named ones): the
 * wire code of each "Holder.name". The stand-in device reads the method byte of a frame by it.
 */
final class Commands {
    private static final String[] TABLE = {
        "16 Basic.getDeviceInfo", "17 Binary.humanDetectionMode", "18 Binary.lightEnabled",
        "19 Binary.sdCardInfo", "20 Binary.setRecordingDuration", "21 Camera.GET_RECORDS",
        "22 Camera.SET_FACE_SENSIBILITY", "23 Camera.SET_FACE_SOUND", "24 Camera.bindB0110",
        "25 Camera.deleteVideo", "26 Camera.getSoundDetection", "27 Camera.getVolume",
        "28 Camera.setMotionStatus", "29 Camera.setNightVision", "30 Camera.setPIRSensibility",
        "31 Codes.firmwareUpgrade", "32 Hub.getDeviceInfo", "33 Hub.unbindCamera",
        "34 Json.humanSensibility", "35 Json.humanStatus", "36 Json.lightEnabled",
        "37 Json.lightsHumanStatus", "38 Json.lightsMotionStatus", "39 Json.lightsTime",
        "40 Json.ringtoneList", "41 Json.signal", "42 Lock.getDeviceInfo",
        "43 Lock.rebootDevice", "44 Lock.removeDeviceSDAllDay", "45 Lock.resetDirectional",
        "46 Lock.startFileUpload", "47 Lock.thoroughClearFaceData", "48 Lock.unbindAllB0110",
        "49 P2PMethodCodes.GET_RINGTONE_INFO", "50 P2PMethodCodes.SET_DISMOUNT_SENSITIVITY", "51 P2PMethodCodes.audioData",
        "52 P2PMethodCodes.audioDataWithSn", "53 P2PMethodCodes.getNightVision", "54 P2PMethodCodes.getNightVisionY0210",
        "55 P2PMethodCodes.getPIRInfo", "56 P2PMethodCodes.getRecordingDuration", "57 P2PMethodCodes.openCommand",
        "58 P2PMethodCodes.openTalkback", "59 P2PMethodCodes.sendAudio", "60 P2PMethodCodes.sendTalkback",
        "61 P2PMethodCodes.setDetectionZone", "62 P2PMethodCodes.setDetectionZoneWithSize", "63 P2PMethodCodes.setDismountAlertEnabled",
        "64 P2PMethodCodes.setResolution", "65 P2PMethodCodes.talkbackData", "66 P2PMethodCodes.talkbackDataWithSn",
        "67 P2PMethodCodes.toggleWhiteLight", "68 P2PMethodCodes.updateFirmware", "69 P2PMethodCodes.upgradeFirmware",
        "70 P2PMethodCodes.uploadRingB0210", "71 P2PMethodCodes.DefaultValues.UpdateFirmware", "72 P2PMethodCodes.Factory.firmwareUpdate",
        "73 P2PMethodCodes2.audioData", "74 P2PMethodCodes2.batteryStatus", "75 P2PMethodCodes2.control",
        "76 P2PMethodCodes2.downloadVideo", "77 P2PMethodCodes2.getPIRDelayTime", "78 P2PMethodCodes2.getPIRInfo",
        "79 P2PMethodCodes2.getRecordingDuration", "80 P2PMethodCodes2.humanDetection", "81 P2PMethodCodes2.isDismountAlertEnabled",
        "82 P2PMethodCodes2.isLightEnabled", "83 P2PMethodCodes2.openCommand", "84 P2PMethodCodes2.openTalkback",
        "85 P2PMethodCodes2.sendAudio", "86 P2PMethodCodes2.sendTalkback", "87 P2PMethodCodes2.sensitivity",
        "88 P2PMethodCodes2.setDetectionZone", "89 P2PMethodCodes2.setDismountAlertEnabled", "90 P2PMethodCodes2.setResolution",
        "91 P2PMethodCodes2.talkbackData", "92 P2PMethodCodes2.tone", "93 P2PMethodCodes2.updateFirmware",
        "94 P2PMethodCodes2.versionInfo", "95 P2PMethodCodes2.volume", "96 P2PMethodCodes3.audioData",
        "97 P2PMethodCodes3.downloadProfile", "98 P2PMethodCodes3.formatSdCard", "99 P2PMethodCodes3.getAllFacialData",
        "100 P2PMethodCodes3.getCameraLightStatus", "101 P2PMethodCodes3.getCameraSwitchStatus", "102 P2PMethodCodes3.moveFacialData",
        "103 P2PMethodCodes3.openCommand", "104 P2PMethodCodes3.openPersonalized", "105 P2PMethodCodes3.openTalkback",
        "106 P2PMethodCodes3.sendAudio", "107 P2PMethodCodes3.sendTalkback", "108 P2PMethodCodes3.setCameraLightStatus",
        "109 P2PMethodCodes3.setCameraSwitchStatus", "110 P2PMethodCodes3.setCryDetection", "111 P2PMethodCodes3.setDetectionZone",
        "112 P2PMethodCodes3.setProfile", "113 P2PMethodCodes3.setResolution", "114 P2PMethodCodes3.setVolumeDetection",
        "115 P2PMethodCodes3.setWatermarkMode", "116 P2PMethodCodes3.syncState", "117 P2PMethodCodes3.talkbackData",
        "118 P2PMethodCodes3.toggleWhiteLight", "119 PetCamera.clearAllData", "120 PetCamera.delAllFacialData",
        "121 PetCamera.delFacialData", "122 PetCamera.deleteVideo", "123 PetCamera.setPetStatus",
        "124 PetCamera.setRecordSound", "125 PetCamera.setRecordingMode", "126 SerialJson.humanDetectionMode",
        "127 SerialJson.lightEnabled", "128 SerialJson.sdCardInfo", "129 SerialJson.signal",
        "130 Station.bindCamera", "131 Station.getTimeZone", "132 P2PCommand.Extended.audio",
        "133 P2PCommand.Extended.data", "134 P2PCommand.Extended.faceFeature", "135 P2PCommand.Extended.faceProfile",
        "136 P2PCommand.Extended.faceSearch", "137 P2PCommand.Extended.imageValue", "138 P2PCommand.Extended.progress",
        "139 P2PCommand.Extended.snapshot", "140 P2PCommand.Extended.startRecording", "141 P2PCommand.Extended.video",
        "142 P2PCommand.Legacy.data", "143 P2PCommand.Legacy.video", "144 P2PCommand.Modern.data",
        "145 P2PCommand.Modern.imageFile", "146 P2PCommand.Modern.videoFile",
        "240 PlaybackPlayer.PLAYBACK_START", "241 PlaybackPlayer.PLAYBACK_STATUS", "242 PlaybackPlayer.PLAYBACK_AUDIO",
        "243 PlaybackPlayer.PLAYBACK_VIDEO", "244 PlaybackPlayer.PLAYBACK_STOP", "245 PlaybackPlayer.PLAYBACK_SPEED",
        "147 Camera.GET_RINGTONE_INFO", "148 Camera.getVideoQuality", "149 Hub.getConnectionMode",
        "150 Basic.GET_RINGTONE_INFO", "153 P2PMethodCodes2.getWiFiInfo", "155 P2PMethodCodes2.setTimeZone",
        "157 Binary.setPIRSensibility", "159 P2PMethodCodes2.setVolume", "160 P2PMethodCodes2.setRingtone",
        "168 P2PMethodCodes.getDismountSensitivity", "169 P2PMethodCodes.getPIRDelayTime", "170 P2PMethodCodes.getWatermarkMode",
        "171 P2PMethodCodes.isDismountAlertEnabled", "172 P2PMethodCodes.isLightEnabled", "173 P2PMethodCodes.sendAlarm",
        "174 P2PMethodCodes.setRingtone", "175 P2PMethodCodes.setTimeZone", "176 P2PMethodCodes.setVideoQuality",
        "177 P2PMethodCodes.setVolume", "178 P2PMethodCodes.setWatermarkMode", "179 P2PMethodCodes.setWifi",
        "180 P2PMethodCodes3.directionalControl", "181 P2PMethodCodes3.directionalControlLong", "182 P2PMethodCodes3.faceOpen",
        "183 P2PMethodCodes3.faceUpdateName", "184 P2PMethodCodes3.sendAlarm", "185 P2PMethodCodes3.sentryModeOpen",
        "186 P2PMethodCodes3.setRingtone", "187 P2PMethodCodes3.setScreenFlip", "188 P2PMethodCodes3.setSentrySound",
        "189 P2PMethodCodes3.setTemHumDetection", "190 P2PMethodCodes3.setTimeZone", "191 P2PMethodCodes3.setTracking",
        "192 P2PMethodCodes3.setVdThreshold", "193 P2PMethodCodes3.setVehicleStatus", "194 P2PMethodCodes3.setVolume",
        "195 P2PMethodCodes3.uploadFacePic", "196 P2PMethodCodes3.uploadRing", "197 Binary.setPIRDelayTime",
        "198 Binary.setPIREnabled", "199 Camera.cancelDirectionalControlLong", "203 Hub.removeRingtone",
        "204 Hub.unbindAllCameras", "205 Json.getBulbConnectState", "206 Lock.unbindB0110",
        "207 PetCamera.checkTemperature", "208 Station.nightVision", "209 Station.nightVisionLegacy",
        "210 Station.setPIRDelayTime", "211 Station.setPIREnabled", "212 Station.setPIRSensibility",
        "246 P2PMethodCodes.formatSdCard", "247 P2PMethodCodes2.formatSdCard", "248 Camera.setRecordSound",
        "249 Camera.setRecordingDuration", "250 Hub.removeDeviceSDAllDay",
    };

    static final Map<Integer, String> BY_CODE = new HashMap<>();
    static final Map<String, Integer> BY_NAME = new HashMap<>();

    static {
        for (String entry : TABLE) {
            int space = entry.indexOf(' ');
            int code = Integer.parseInt(entry.substring(0, space));
            BY_CODE.put(code, entry.substring(space + 1));
            BY_NAME.put(entry.substring(space + 1), code);
        }
    }

    private Commands() {
    }
}
