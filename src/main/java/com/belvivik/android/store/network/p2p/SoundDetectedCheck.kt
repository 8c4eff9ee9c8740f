/*
 * True only if "state" is present and truncates to 1, e.g. 1.7.
 */
package com.belvivik.android.store.network.p2p

private object SoundDetectedCheck : (Map<String, Double>) -> Boolean {

    override fun invoke(data: Map<String, Double>) = data["state"]?.toInt() == 1
}
