/*
 * Returns the data of any payload untyped, whatever its type parameter is.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

object RecordingDurationDataExtractor : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? = it.data
}
