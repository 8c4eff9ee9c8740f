package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

/**
 * Yields the data of any P2PResponsePayload as Any?, without inspecting or converting it.
 */
internal object DeviceInfoExtractData : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
