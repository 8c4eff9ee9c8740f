/*
 * Passes a response payload's data field through unchanged, possibly as null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

private object SoundDetectionData : (P2PResponsePayload<*>) -> Any? {

    override fun invoke(payload: P2PResponsePayload<*>) = payload.data
}
