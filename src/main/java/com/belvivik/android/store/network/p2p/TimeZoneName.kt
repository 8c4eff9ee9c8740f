package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.TimeZoneInfo

/**
 * Reads the time zone string from a decoded TimeZoneInfo.
 */
private object TimeZoneName : (TimeZoneInfo) -> String {

    override fun invoke(info: TimeZoneInfo) = info.timeZone
}
