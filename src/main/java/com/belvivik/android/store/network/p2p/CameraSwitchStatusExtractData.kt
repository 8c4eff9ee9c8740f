/*
 * Returns the payload's data unchanged, typed as Any? for any payload type argument.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

internal object CameraSwitchStatusExtractData : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
