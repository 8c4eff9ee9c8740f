/*
 * Returns a DeviceInfo's volume as it stands, null included, with no default.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceInfo

internal object DeviceVolumeOf2: (DeviceInfo) -> Int? {
    override fun invoke(it: DeviceInfo): Int? {
        return it.volume
    }
}
