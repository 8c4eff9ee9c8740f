/*
 * Returns the PIRInfo held in a decoded P2P response payload's data field, unchanged.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.PIRInfo
import com.belvivik.p2p.P2PResponsePayload

object PIRInfoDataExtractor : (P2PResponsePayload<PIRInfo>) -> PIRInfo? {
    override fun invoke(it: P2PResponsePayload<PIRInfo>): PIRInfo? {
        return it.data
    }
}
