/*
 * Returns the data field of a decoded response payload exactly as held, which may be null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload
import kotlin.jvm.internal.Lambda

object SetDismountAlertEnabledExtractData : Lambda<Any?>(1),
        Function1<P2PResponsePayload<*>, Any?> {
    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
