/*
 * Returns true only when "state" truncates to 1, for example 1.5; a missing key gives false.
 */
package com.belvivik.android.store.network.p2p

internal object CameraSwitchStateMapper : (Map<String, Double>) -> Boolean {
    override fun invoke(it: Map<String, Double>): Boolean {
        return it["state"]?.toInt() == 1
    }
}
