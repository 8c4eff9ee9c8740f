/*
 * Unwraps the Temperature data from a parsed payload; it does not check the code itself.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.Temperature
import com.belvivik.p2p.P2PResponsePayload

object CheckTemperatureExtractData : (P2PResponsePayload<Temperature>) -> Temperature {
    override fun invoke(it: P2PResponsePayload<Temperature>): Temperature = it.data
}
