/*
 * Checks a decoded P2P response payload against the code the caller expects. It returns the
 * payload unchanged on a match and throws on any mismatch. Each instance holds one expected code
 * and one device model and is applied as a function to a payload, such as one a payload parser
 * produces. A mismatched code is mapped per model to an offline error, an unsupported-command
 * error or a generic failure.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class TimeZoneErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType) :
    (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // The payload is returned only when its code exactly equals expectedCode; every other
        // code, known or not, leads to a throw below.
        if (it.code != expectedCode) {
            // The codes for "offline" and "unsupported" differ per device model
            when (deviceType) {
                DeviceType.W0001 -> {
                    // 1008 counts as offline only for W0001. A B0210 reporting 1008 gets the
                    // generic failure instead.
                    if (it.code == 65 || it.code == 1008)
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    else if (it.code == 81)
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65)
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    else if (it.code == 81)
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                }
                // These models have only an unsupported code here, so a 65 from a Y0310 ends in
                // the generic failure rather than offline.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    if (it.code == 15) throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // This is reached when no model branch threw, including models handled by the empty
            // else, so a mismatch can never slip through.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
