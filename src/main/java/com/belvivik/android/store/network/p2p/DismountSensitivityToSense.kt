/*
 * Reads the sense value from a DismountSensitivity and returns it unchanged as a nullable Int.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DismountSensitivity

internal object DismountSensitivityToSense : (DismountSensitivity) -> Int? {
    override fun invoke(it: DismountSensitivity): Int? {
        return it.sense
    }
}
