/*
 * Hands back the data field of any decoded response payload, untyped.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

internal object LightEnabledDataExtractor : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? = it.data
}
