/*
 * Builds a RingtoneInfo from a payload whose data maps strings to integers, passing 0, the tone
 * entry and null as its three arguments. A null data map or a missing tone key throws
 * NullPointerException.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.RingtoneInfo
import com.belvivik.p2p.P2PResponsePayload

internal object RingtoneInfoMapper :
    (P2PResponsePayload<Map<String, Int>>) -> RingtoneInfo
{
    override fun invoke(it: P2PResponsePayload<Map<String, Int>>): RingtoneInfo {
        val data = it.data!!
        val tone = data["tone"]!!
        return RingtoneInfo(0, tone, null)
    }
}
