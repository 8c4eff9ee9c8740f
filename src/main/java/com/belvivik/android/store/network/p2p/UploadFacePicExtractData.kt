package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

/**
 * Returns the data field of a decoded payload, whatever its type parameter.
 */
object UploadFacePicExtractData : (P2PResponsePayload<*>) -> Any? {
    override fun invoke(it: P2PResponsePayload<*>): Any? = it.data
}
