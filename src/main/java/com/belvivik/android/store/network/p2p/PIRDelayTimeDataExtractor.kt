/*
 * Returns the PIRDelayTimeInfo held in a decoded P2P response payload's data field, passing it
 * through unchanged.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.PIRDelayTimeInfo
import com.belvivik.p2p.P2PResponsePayload

object PIRDelayTimeDataExtractor : (P2PResponsePayload<PIRDelayTimeInfo>) -> PIRDelayTimeInfo? {
    override fun invoke(it: P2PResponsePayload<PIRDelayTimeInfo>): PIRDelayTimeInfo? {
        return it.data
    }
}
