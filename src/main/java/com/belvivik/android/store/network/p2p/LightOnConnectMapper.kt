/*
 * Pulls the nullable connect value out of a light mode.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.LightMode

internal object LightOnConnectMapper : (LightMode) -> Int? {
    override fun invoke(it: LightMode): Int? = it.connect
}
