package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

/**
 * Hands back a payload's data field as Any?, with no check or conversion.
 */
internal object ConnectionModeExtractData : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
