/*
 * Holds the selected sound index, the volume and the available ringtones, all mutable.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.RingtoneInfoDesB0110

data class RingtoneB0110(
    var sound: Int,
    var volume: Int,
    var ringtoneList: List<RingtoneInfoDesB0110>
) {
    /**
     * Returns the name of the first ringtone whose index equals sound, or null when none matches.
     */
    fun getRingtoneName() =
        ringtoneList.find { it.index == sound }?.name
}
