/*
 * Converts a toggle result to a flag that is true only when mode equals 1.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.ToggleSettingResult

internal object LightEnabledModeMapper : (ToggleSettingResult) -> Boolean {
    override fun invoke(it: ToggleSettingResult): Boolean = it.mode == 1
}
