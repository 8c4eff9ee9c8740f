/*
 * Returns a DeviceInfo's volume as is, so a null volume stays null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceInfo

internal object DeviceVolumeOf1: (DeviceInfo) -> Int? {
    override fun invoke(it: DeviceInfo): Int? {
        return it.volume
    }
}
