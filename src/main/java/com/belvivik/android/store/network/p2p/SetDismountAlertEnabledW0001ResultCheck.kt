/*
 * Accepts a toggle result only when its mode is zero; any other mode throws
 * IllegalArgumentException carrying the text setDismountAlertEnabled.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.ToggleSettingResult
import kotlin.jvm.internal.Lambda

internal object SetDismountAlertEnabledW0001ResultCheck : Lambda<Unit>(1),
        Function1<ToggleSettingResult, Unit> {
    override fun invoke(it: ToggleSettingResult) {
        if (it.mode != 0) throw IllegalArgumentException("setDismountAlertEnabled")
    }
}
