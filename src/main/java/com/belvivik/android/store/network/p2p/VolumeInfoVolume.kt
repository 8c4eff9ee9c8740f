/*
 * Reads VolumeInfo's non-null Int volume, unlike DeviceInfo's nullable volume.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.VolumeInfo

internal object VolumeInfoVolume: (VolumeInfo) -> Int {
    override fun invoke(it: VolumeInfo): Int {
        return it.volume
    }
}
