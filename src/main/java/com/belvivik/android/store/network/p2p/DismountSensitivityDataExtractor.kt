/*
 * Pulls the DismountSensitivity body out of a decoded P2P response payload by returning its data
 * field unchanged.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DismountSensitivity
import com.belvivik.p2p.P2PResponsePayload

object DismountSensitivityDataExtractor : (P2PResponsePayload<DismountSensitivity>) -> DismountSensitivity? {
    override fun invoke(it: P2PResponsePayload<DismountSensitivity>): DismountSensitivity? {
        return it.data
    }
}
