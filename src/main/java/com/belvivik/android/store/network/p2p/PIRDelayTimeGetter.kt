/*
 * Reads the time field from a PIRDelayTimeInfo and returns it unchanged as a nullable Int.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.PIRDelayTimeInfo

internal object PIRDelayTimeGetter : (PIRDelayTimeInfo) -> Int? {
    override fun invoke(it: PIRDelayTimeInfo): Int? {
        return it.time
    }
}
