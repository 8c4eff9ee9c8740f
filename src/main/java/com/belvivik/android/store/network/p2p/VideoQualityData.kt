/*
 * Returns a response payload's data field unchanged, which may be null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

private object VideoQualityData : (P2PResponsePayload<*>) -> Any? {

    override fun invoke(payload: P2PResponsePayload<*>) = payload.data
}
