/*
 * Converts the map's led entry to Int, truncating it; a missing key throws.
 */
package com.belvivik.android.store.network.p2p

internal object NightVisionLedParser : (Map<String, Double>) -> Int? {
    override fun invoke(it: Map<String, Double>): Int? {
        return it["led"]!!.toInt()
    }
}
