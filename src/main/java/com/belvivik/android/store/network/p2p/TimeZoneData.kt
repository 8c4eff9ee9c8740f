/*
 * Returns a response payload's data field as is, or null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

private object TimeZoneData : (P2PResponsePayload<*>) -> Any? {

    override fun invoke(payload: P2PResponsePayload<*>) = payload.data
}
