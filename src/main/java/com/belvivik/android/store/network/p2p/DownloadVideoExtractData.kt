/*
 * Returns the data field of a decoded payload of any type argument, untyped as Any?.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

object DownloadVideoExtractData :
    (P2PResponsePayload<*>) -> Any? {

    override fun invoke(it: P2PResponsePayload<*>): Any? {
        return it.data
    }
}
