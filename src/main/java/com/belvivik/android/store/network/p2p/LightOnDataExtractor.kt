/*
 * Returns the decoded response payload's data field as Any?.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

internal object LightOnDataExtractor : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? = it.data
}
