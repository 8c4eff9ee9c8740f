/*
 * Builds a Signal from a decoded response payload, picking wireless or wired by result code.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.Signal
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload

internal object SignalFromPayload : (P2PResponsePayload<Map<String, Double>>) -> Signal {

    override fun invoke(payload: P2PResponsePayload<Map<String, Double>>) =
        when (payload.code) {
            // Code 0 needs data holding a "signal" entry, else !! throws; toInt truncates, so 72.9
            // gives 72.
            0 ->
                Signal(
                    Signal.Type.WIRELESS,
                    payload.data!!["signal"]!!.toInt()
                )
            82 ->
                Signal(
                    Signal.Type.WIRED, 0
                )
            else -> {
                // Any code other than 0 or 82 becomes a P2PException carrying it.
                throw P2PException(payload.code)
            }
        }
}
