/*
 * Holds a ringtone's index and file name; getDisplayName cuts the name at its first dot, so
 * "bell.mp3" gives "bell".
 */
package com.belvivik.android.store.model

data class LocalRingtone(
    /**
     * 下标
     */
    var index: Int,
    /**
     * 文件名
     */
    var name: String,
) {
    /**
     * 获取显示名称
     */
    fun getDisplayName(): String {
        val endIndex = name.indexOf(".")
        return if (endIndex != -1) {
            name.substring(0, endIndex)
        } else {
            name
        }
    }
}
