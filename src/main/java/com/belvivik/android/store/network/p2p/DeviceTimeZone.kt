/*
 * Maps a DeviceInfo to its time zone value, which may be null.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceInfo

private object DeviceTimeZone : (DeviceInfo) -> String? {

    override fun invoke(info: DeviceInfo) = info.timeZone
}
