/*
 * Returns the data field of any P2P response payload, typed only as Any?.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

object RingtoneInfoExtractData1 : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
