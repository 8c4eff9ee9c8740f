/*
 * Returns the data of a facial-data payload. It never reads the code, so a payload that has not
 * been through a check keeps its data too.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.AllFacialData
import com.belvivik.p2p.P2PResponsePayload

object GetAllFacialDataExtractor :
    (P2PResponsePayload<AllFacialData>) -> AllFacialData {
    override fun invoke(it: P2PResponsePayload<AllFacialData>): AllFacialData {
        return it.data
    }
}
