/*
 * Returns the status map from a light-status payload without checking the payload's code.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

object GetCameraLightStatusExtractor :
    (P2PResponsePayload<Map<String, Double>>) -> Map<String, Double> {
    override fun invoke(it: P2PResponsePayload<Map<String, Double>>): Map<String, Double> {
        return it.data
    }
}
