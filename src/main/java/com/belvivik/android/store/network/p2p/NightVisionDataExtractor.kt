/*
 * Returns the data field of a decoded night-vision P2P response payload, a map from string keys to
 * numbers.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.p2p.P2PResponsePayload

object NightVisionDataExtractor : (P2PResponsePayload<Map<String, Double>>) -> Map<String, Double>? {
    override fun invoke(it: P2PResponsePayload<Map<String, Double>>): Map<String, Double>? {
        return it.data
    }
}
