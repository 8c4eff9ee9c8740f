/*
 * Rejects a PIRInfo whose sensitivity is negative or whose detectionMode lies outside 0 to 2;
 * otherwise returns it unchanged.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.PIRInfo

internal object PIRInfoValidator : (PIRInfo) -> PIRInfo {
    override fun invoke(it: PIRInfo): PIRInfo {
        if (it.sensitivity < 0) throw IllegalArgumentException("Invalid sensitivity: ${it.sensitivity}")
        if (it.detectionMode !in 0..2) throw IllegalArgumentException("Invalid human_detection: ${it.detectionMode}")
        return it
    }
}
