/*
 * Holds string constants used as a storage name and the keys stored under it; as const values they
 * are inlined into callers.
 */
package com.belvivik.android.store.model.bean

object SpConstants {
    /**
     * Changing any string here leaves values saved under the old key unreachable, because reads
     * then use the new key.
     */
    const val WUUK_SP_NAME = "wuuklab_sp"
    const val DEVICE_VERSION_MAP = "device_version_map"
    const val DEVICE_BUILD_INFO = "device_build_info"
    const val DEVICE_ID = "device_id"
    const val DEVICE_GUIDE_SETTING = "devices_guide_setting"    // 设备引导设置
    const val USER_ID = "user_id"
    const val MOTION_SETTING_LAST_CHECK_TIME = "motion_setting_last_check_time"
    const val MOTION_SETTING_CHECK = "motion_setting_check"
    // 配网失败次数
    const val PAIRFAILURECOUNT = "pairFailureCount"
    // 是否忽略验证配网失败次数
    const val IGNOREPAIRFAILURECOUNTCHECK = "ignorePairFailureCountCheck"

    const val NEED_CHECK_NOTIFICATION = "need_check_notification"
}
