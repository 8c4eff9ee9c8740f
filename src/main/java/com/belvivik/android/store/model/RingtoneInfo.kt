/*
 * Ringtone settings holding volume, a sound number and a nullable ringtone name.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class RingtoneInfo(
    /**
     * 音量
     */
    var volume: Int,

    /**
     * 铃声
     */
    var sound: Int,

    /**
     * 铃声名称
     */
    var ringtoneName: String?
)
