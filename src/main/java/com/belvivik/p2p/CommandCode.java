package com.belvivik.p2p;

/**
 * The commands of the legacy link (P2PVersion.V1, W0001 firmware) by the names XmP2PConnection
 * gives them. Where XmP2PConnection's handling shows which W0001 command of
 * P2PMethod a name serves (the extras it reads, the replies a request collects, the reply code
 * and data it gives),
 * the two are the same code; the others have their own codes, as noted in P2PMethodCodes.
 */
public final class CommandCode {
    private CommandCode() {
    }

    // Requests and the replies they collect
    public static final P2PMethod P2P_GET_DEVICE_INFO = P2PMethod.P2PMethodCodes2.VERSION_INFO;
    public static final P2PMethod P2P_GET_ALARM_SETTING = P2PMethod.P2PMethodCodes2.BATTERY_STATUS;
    public static final P2PMethod P2P_SET_DEVICE_CONFIG = P2PMethod.P2PMethodCodes2.GET_PIRINFO;
    public static final P2PMethod P2P_SET_DEVICE_FW = P2PMethod.P2PMethodCodes2.CONTROL;
    public static final P2PMethod P2P_SET_DEVICE_HW = P2PMethod.P2PMethodCodes2.SENSITIVITY;
    public static final P2PMethod P2P_SET_DEVICE_NETWORK = P2PMethod.P2PMethodCodes2.HUMAN_DETECTION;
    public static final P2PMethod P2P_GET_STATUS_PARAMS = P2PMethod.Basic.GET_RINGTONE_INFO;
    public static final P2PMethod P2P_GET_STATUS_PARAMS_RESPONSE = P2PMethod.P2PMethodCodes2.VOLUME;
    public static final P2PMethod P2P_SET_STATUS_PARAM = P2PMethod.P2PMethodCodes2.TONE;

    // Live, talk and files
    public static final P2PMethod P2P_PLAYBACK_RESUME_RESPONSE = P2PMethod.P2PMethodCodes2.OPEN_COMMAND;
    public static final P2PMethod P2P_PLAYBACK_PAUSE_RESPONSE = P2PMethod.P2PMethodCodes2.OPEN_TALKBACK;
    public static final P2PMethod P2P_GET_SENSOR_VALUE = P2PMethod.P2PMethodCodes2.SET_RESOLUTION;
    public static final P2PMethod P2P_SEND_DATA = P2PMethod.P2PMethodCodes2.SEND_TALKBACK;
    public static final P2PMethod P2P_SEND_FILE_RESPONSE = P2PMethod.P2PMethodCodes2.SEND_AUDIO;
    public static final P2PMethod P2P_START_LIVE = P2PMethod.P2PMethodCodes2.DOWNLOAD_VIDEO;
    public static final P2PMethod Media_Audio_Data = P2PMethod.P2PMethodCodes2.AUDIO_DATA;
    public static final P2PMethod Media_Video_Data = new P2PMethod(151);

    // Settings
    public static final P2PMethod P2P_GET_STORAGE_STAT = new P2PMethod(152);
    public static final P2PMethod P2P_SET_NET_WIFI = P2PMethod.P2PMethodCodes2.GET_WI_FI_INFO;
    public static final P2PMethod P2P_GET_NET_WIFI = P2PMethod.P2PMethodCodes2.IS_LIGHT_ENABLED;
    public static final P2PMethod P2P_LIVE_PAUSE_RESPONSE = P2PMethod.P2PMethodCodes2.SET_TIME_ZONE;
    public static final P2PMethod P2P_SET_STORAGE_FORMAT = new P2PMethod(156);
    public static final P2PMethod P2P_SET_LOCK_SYSTEM = P2PMethod.Binary.SET_PIRSENSIBILITY;
    public static final P2PMethod P2P_STOP_LIVE = new P2PMethod(158);
    public static final P2PMethod P2P_LIVE_AUDIO_RESPONSE = P2PMethod.P2PMethodCodes2.SET_VOLUME;
    public static final P2PMethod P2P_SET_RECORDING_STATUS = P2PMethod.P2PMethodCodes2.SET_RINGTONE;
    public static final P2PMethod P2P_GET_FLIP = P2PMethod.P2PMethodCodes2.IS_DISMOUNT_ALERT_ENABLED;
    public static final P2PMethod P2P_SET_FLIP = P2PMethod.Binary.LIGHT_ENABLED;
    public static final P2PMethod P2P_SET_RECORDING_MODE = P2PMethod.P2PMethodCodes2.SET_DISMOUNT_ALERT_ENABLED;
    public static final P2PMethod P2P_REVERSE_PLAYBACK_RESPONSE = new P2PMethod(164);
    public static final P2PMethod P2P_TALK_AUDIO_RESPONSE = P2PMethod.P2PMethodCodes2.UPDATE_FIRMWARE;
    public static final P2PMethod P2P_UNSUPPORTED_REQUEST = new P2PMethod(166);
    public static final P2PMethod P2P_UNSUPPORTED_COMMAND = new P2PMethod(167);
}
