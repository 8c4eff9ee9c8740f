/*
 * Yields true only when the toggle result's mode is exactly 1, else false.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.ToggleSettingResult

internal object DismountAlertModeMapper : (ToggleSettingResult) -> Boolean {
    override fun invoke(it: ToggleSettingResult): Boolean = it.mode == 1
}
