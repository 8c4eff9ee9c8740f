/*
 * Reads the signal entry as a WIRELESS Signal, truncating toward zero so 72.9 becomes 72. A
 * missing key throws.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.Signal

internal object SignalMapToSignal : (Map<String, Double>) -> Signal {
    override fun invoke(it: Map<String, Double>): Signal {
        return Signal(Signal.Type.WIRELESS, it["signal"]!!.toInt())
    }
}
