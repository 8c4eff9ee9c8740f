/*
 * Turns a parsed P2P reply into either the same payload or an exception. The payload comes back
 * only when its code equals expectedCode. Any other code is matched against rules for the given
 * device type, which pick the not-online P2PException or UnsupportedCommandException; codes no
 * rule covers, and device types handled by the empty else branch, end in the operation-failed
 * P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class RemoveDeviceSDAllDayCheckError(private val expectedCode: Int, private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(payload: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Because this comes first, the device rules below apply only to codes that differ from
        // expectedCode.
        if (payload.code == expectedCode) {
            return payload
        }
        when (deviceType) {
            DeviceType.W0001 -> {
                if (payload.code == 65 || payload.code == 1008) {
                    throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                } else if (payload.code == 81) {
                    throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                }
            }
            DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                if (payload.code == 65) {
                    throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                } else if (payload.code == 81) {
                    throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                }
            }
            // All seven types in this group share one rule: only code 11 becomes
            // UnsupportedCommandException, and none of them maps any code to not online.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
            DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                if (payload.code == 11) {
                    throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                }
            }
            DeviceType.B0110 -> {
                if (payload.code == 15) {
                    throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                }
            }
            else -> {}
        }
        // Any code not caught by a device rule lands here; for example, code 65 on BA530 gives
        // operation failed rather than not online.
        throw P2PException(payload.code, StringUtils.getString(StringResources.operation_failed))
    }
}
