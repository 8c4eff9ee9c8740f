/*
 * Accepts a toggle result only when its mode is 0 and otherwise throws IllegalArgumentException; a
 * passing result returns nothing.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.ToggleSettingResult

internal object SetLightEnabledW0001Callback : (ToggleSettingResult) -> Unit {

    override fun invoke(it: ToggleSettingResult) {
        if (it.mode != 0) {
            throw IllegalArgumentException("setLightEnabled")
        }
    }
}
