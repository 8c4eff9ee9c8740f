/*
 * Extracts SDInfo from a payload by its code. Code 0 returns the data, 18 or 30 return SDInfo(0,
 * 0), and any other code throws.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.SDInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload

internal object SDCardInfoReader : (P2PResponsePayload<SDInfo>) -> SDInfo? {
    override fun invoke(it: P2PResponsePayload<SDInfo>): SDInfo? {
        // On success the data may itself be null and is returned as it is.
        if (it.code == 0) return it.data
        if (it.code == 18 || it.code == 30) return SDInfo(0, 0)

        throw P2PException(it.code, "Operation failed")
    }
}
