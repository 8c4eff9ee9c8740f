/*
 * Reads "mode" truncated to Int, so 2.7 gives 2; a missing key throws NullPointerException.
 */
package com.belvivik.android.store.network.p2p

internal object ConnectionModeMapper : (Map<String, Double>) -> Int {
    override fun invoke(it: Map<String, Double>): Int {
        return it["mode"]!!.toInt()
    }
}
