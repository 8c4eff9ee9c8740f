/*
 * Returns the list of local ringtones held in a B0110RingtoneInfo, or null when it has none.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.android.store.model.LocalRingtone

internal object RingtoneListSelector : (B0110RingtoneInfo) -> List<LocalRingtone>? {
    override fun invoke(it: B0110RingtoneInfo): List<LocalRingtone>? {
        return it.sound
    }
}
