/*
 * Returns the data field of a parsed envelope without checking its code, so a status check must
 * run before it.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponsePayload

object SetLightEnabledW0001ExtractData :
    (P2PResponsePayload<ToggleSettingResult>) -> ToggleSettingResult {

    override fun invoke(it: P2PResponsePayload<ToggleSettingResult>): ToggleSettingResult {
        return it.data
    }
}
