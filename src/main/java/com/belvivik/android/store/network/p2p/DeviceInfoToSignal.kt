/*
 * Wraps a DeviceInfo's signal value unchanged in a Signal whose type is always WIRELESS.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Signal

internal object DeviceInfoToSignal : (DeviceInfo) -> Signal {
    override fun invoke(it: DeviceInfo): Signal {
        return Signal(Signal.Type.WIRELESS, it.signal)
    }
}
