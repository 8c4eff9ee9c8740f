/*
 * Catalogues the settings entries a device screen can show, each pairing a numeric id with a
 * localized title and a drawable resource. Every entry is a companion constant, so all titles are
 * read through StringUtils when the companion is first touched and keep that text afterwards, even
 * if the app language changes later. Equality and hashing look only at the id, so entries that
 * share an id are treated as one item by sets, maps and list lookups.
 */
package com.belvivik.android.store.model.bean

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources

/**
 * The id is the only key. Title and icon are ignored by equals and hashCode, but the generated
 * toString, copy and componentN functions still include them.
 */
data class DeviceSetting(val id: Int, val title: String, val icon: Int) {

    // Settings are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This returns false for null, because other?.javaClass is then null, and for any object
        // of another class.
        if (javaClass != other?.javaClass) return false
        // The cast cannot fail here because the class check above has already matched.
        other as DeviceSetting
        // Two entries with the same id are equal even when their titles or icons differ. For
        // example, DEVICE_NAME_W0001 equals DEVICE_NAME_Y0310 because both have id 0.
        return id == other.id
    }

    /**
     * Hashing by id alone keeps hashCode consistent with equals. For example, LOCAL_STORAGE and
     * SD_CARD both hash to 1, so a HashSet keeps only whichever of them is added first.
     */
    override fun hashCode(): Int = id

    /**
     * Every constant below is built the first time the companion is accessed. StringUtils must be
     * able to reach the app's resources by then, or building the titles fails.
     */
    companion object {
        val CLOUD_STORAGE = DeviceSetting(
            2, StringUtils.getString(StringResources.settings_cloud_service), DrawableIds.ic_dev_setting_cloud_storage
        )

        val WIFI = DeviceSetting(
            3, StringUtils.getString(StringResources.settings_wifi), DrawableIds.ic_dev_setting_wifi
        )

        val POWER_MANAGEMENT = DeviceSetting(
            8, StringUtils.getString(StringResources.settings_power_management), DrawableIds.ic_dev_setting_power_management
        )
        /**
         * All the DEVICE_NAME_ entries use id 0 and the same title, and differ only in their
         * model-specific icon. Code that compares them sees them as the same setting.
         */
        val DEVICE_NAME_W0001 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_w0001
        )

        val DEVICE_NAME_Y0310 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0310
        )

        val DEVICE_NAME_BA530 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_ba530
        )
        val DEVICE_NAME_BA540 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_ba540
        )

        val DEVICE_NAME_Y0910 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0910
        )

        val DEVICE_NAME_B0210 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_b0210
        )

        val DEVICE_NAME_Y0410 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0410
        )

        val DEVICE_NAME_Y0510 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0510
        )

        val DEVICE_NAME_B0110 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_b0110
        )

        val DEVICE_NAME_Y0110 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0110
        )
        val DEVICE_NAME_Y0210 = DeviceSetting(
            0, StringUtils.getString(StringResources.settings_device_name), DrawableIds.ic_dev_setting_device_name_y0210
        )

        /**
         * This shares id 1 and its icon with SD_CARD but uses a different title, so the two count
         * as equal.
         */
        val LOCAL_STORAGE = DeviceSetting(
            1, StringUtils.getString(StringResources.settings_local_storage), DrawableIds.ic_dev_setting_sd_card
        )

        val RECORDING_MODE = DeviceSetting(
            17, StringUtils.getString(StringResources.settings_recording_mode), DrawableIds.ic_dev_setting_recording_mode
        )

        val SCREEN_FLIP = DeviceSetting(
            18, StringUtils.getString(StringResources.settings_screen_flip), DrawableIds.ic_dev_setting_placement_angle
        )

        val LIGHT = DeviceSetting(
            12, StringUtils.getString(StringResources.settings_illuminated_ring_button), DrawableIds.ic_dev_setting_light
        )

        /**
         * Like STATUS_LIGHT, this entry uses an svg_ drawable rather than an ic_ one.
         */
        val NOTIFICATION = DeviceSetting(
            5, StringUtils.getString(StringResources.settings_notification),
            DrawableIds.svg_ic_setting_notification
        )
        val MOTION = DeviceSetting(
            4, StringUtils.getString(StringResources.settings_motion),
            DrawableIds.ic_dev_setting_motion
        )
        /**
         * SD_CARD is equal to LOCAL_STORAGE because both use id 1. Only the title text tells them
         * apart on screen.
         */
        val SD_CARD = DeviceSetting(
            1, StringUtils.getString(StringResources.settings_sd_card),
            DrawableIds.ic_dev_setting_sd_card
        )
        val NETWORK_DIAGNOSIS = DeviceSetting(
            16, StringUtils.getString(StringResources.settings_network_diagnosis),
            DrawableIds.ic_dev_setting_network_diagnosis
        )

        val RECORDING_DURATION = DeviceSetting(
            9, StringUtils.getString(StringResources.settings_recording_duration),
            DrawableIds.ic_dev_setting_recording_duration
        )

        val DISMOUNT_ALERT = DeviceSetting(
            10, StringUtils.getString(StringResources.settings_dismount_alert),
            DrawableIds.ic_dev_setting_alert
        )
        /**
         * FIRMWARE has id 11. Changing an existing id changes which entries count as equal.
         */
        val FIRMWARE=DeviceSetting(
            11, StringUtils.getString(StringResources.settings_firmware_update),
            DrawableIds.ic_dev_setting_firmware
        )
        val TIME_ZONE = DeviceSetting(
            13, StringUtils.getString(StringResources.settings_time_zone),
            DrawableIds.ic_dev_setting_time_zone
        )
        val VOLUME = DeviceSetting(
            6, StringUtils.getString(StringResources.settings_volume),
            DrawableIds.ic_dev_setting_volume
        )

        //联合标题，添加音量及铃声
        val VOLUME_AND_RINGTONE =
            DeviceSetting(7, StringUtils.getString(StringResources.settings_volume_and_ringtone), DrawableIds.ic_dev_setting_volume)
        //比音量多一个铃声
        val RINGTONE =
            DeviceSetting(24, StringUtils.getString(StringResources.settings_ringtone), DrawableIds.ic_dev_setting_volume)
        /**
         * This reuses the volume icon, as RINGTONE and VOLUME_AND_RINGTONE do, so only id 25 and
         * its title set it apart.
         */
        val RADAR =
            DeviceSetting(25, StringUtils.getString(StringResources.settings_radar), DrawableIds.ic_dev_setting_volume)

        // 用户管理
        val USER_MANAGEMENT = DeviceSetting(
            14, StringUtils.getString(StringResources.settings_user_management), DrawableIds.ic_dev_setting_guest
        )

        // 人脸识别
        val FACE = DeviceSetting(
            15, StringUtils.getString(StringResources.settings_face_recognition), DrawableIds.ic_dev_setting_face
        )

        //夜视模式
        val NIGHT_VISION = DeviceSetting(
            19, StringUtils.getString(StringResources.settings_night_vision), DrawableIds.ic_dev_setting_night_vision
        )

        /**
         * WATERMARK and WATERMARK_AND_TIME share id 20 and the same icon, so they are equal and
         * interchangeable in collections.
         */
        val WATERMARK = DeviceSetting(
            20, StringUtils.getString(StringResources.settings_watermark), DrawableIds.ic_dev_setting_watermark
        )
        /**
         * The title is the only difference from WATERMARK. Placing both in a set keeps only one of
         * them.
         */
        val WATERMARK_AND_TIME = DeviceSetting(
            20, StringUtils.getString(StringResources.settings_watermark_and_time), DrawableIds.ic_dev_setting_watermark
        )

        //视频质量
        val VIDEO_QUALITY = DeviceSetting(
            21, StringUtils.getString(StringResources.settings_video_quality), DrawableIds.ic_dev_setting_video_quality
        )

        //关联设备
        val PAIRED_DEVICES = DeviceSetting(
            22, StringUtils.getString(StringResources.settings_paired_devices), DrawableIds.ic_dev_setting_paired_devices
        )
        //摄像头切换
        val CAMERA_SWITCH = DeviceSetting(
            23, StringUtils.getString(StringResources.settings_camera_switch), DrawableIds.ic_dev_setting_camera_switch
        )
        //设备信息列表
        val ABOUT_DEVICE = DeviceSetting(
            26, StringUtils.getString(StringResources.settings_about_device), DrawableIds.ic_dev_about_device
        )

        val CONNECTION_MODE = DeviceSetting(
            27, StringUtils.getString(StringResources.settings_connection_mode), DrawableIds.ic_dev_setting_c_m
        )
        val SOUND = DeviceSetting(
            28, StringUtils.getString(StringResources.settings_sound), DrawableIds.ic_dev_setting_ss
        )
        val STATUS_LIGHT = DeviceSetting(
            29, StringUtils.getString(StringResources.settings_status_light), DrawableIds.svg_ic_dev_setting_csl
        )
        /**
         * This uses the same icon as FACE, but its own id of 30 keeps it distinct from FACE, which
         * has id 15.
         */
        val FACIAL = DeviceSetting(
            30, StringUtils.getString(StringResources.settings_facial_recognition), DrawableIds.ic_dev_setting_face
        )
        /**
         * LIGHTS has id 31, so it is a separate entry from LIGHT, which has id 12.
         */
        val LIGHTS = DeviceSetting(
            31, StringUtils.getString(StringResources.settings_lights), DrawableIds.ic_dev_setting_lights
        )
        /**
         * Unlike the other entries, this title comes from a facial_recognition_ string key.
         */
        val SENTRY_MODE = DeviceSetting(
            32, StringUtils.getString(StringResources.facial_recognition_sentry_mode), DrawableIds.ic_dev_setting_sentry_mode
        )
        val REBOOT = DeviceSetting(
            33, StringUtils.getString(StringResources.settings_reboot), DrawableIds.ic_dev_setting_reboot
        )
        val TEMPERATURE_HUMIDITY = DeviceSetting(
            34, StringUtils.getString(StringResources.settings_tem_hum), DrawableIds.ic_dev_setting_temperature_humidity
        )
        /**
         * The ids in this list run from 0 to 35 with none missing. A new entry needs an unused id
         * unless it is meant to be treated as equal to an existing one.
         */
        val PRIVACY_MODE = DeviceSetting(
            35, StringUtils.getString(StringResources.settings_privacy_mode), DrawableIds.ic_dev_setting_privacy_mode
        )
    }
}
