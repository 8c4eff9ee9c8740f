/*
 * Converts a B0110RingtoneInfo into a RingtoneInfo by copying its volume and index and looking up
 * a display name.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.android.store.model.RingtoneInfo

private object RingtoneInfoResolver : (B0110RingtoneInfo) -> RingtoneInfo {
    override fun invoke(info: B0110RingtoneInfo): RingtoneInfo {
        return RingtoneInfo(
            info.volume,
            info.index,
            info.sound?.find {
                it.index == info.index
            }?.getDisplayName()
        )
    }
}
