/*
 * Returns the nightVisionMode field of a DeviceInfo unchanged, as a nullable Int.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceInfo

internal object NightVisionModeGetter : (DeviceInfo) -> Int? {
    override fun invoke(it: DeviceInfo): Int? {
        return it.nightVisionMode
    }
}
