/*
 * Checks a decoded P2P response payload with a Unit result by comparing its code with the code the
 * caller expects. A matching code returns the payload unchanged, and any other code throws; the
 * device type chosen at construction decides which exception and message string apply. Because the
 * class is a function type, an instance can be passed wherever a mapping from payload to payload
 * is accepted.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class CameraSwitchStatusErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(payload: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {

        // Only a mismatch is looked at further, so a device-specific code equal to expectedCode is
        // returned as success.
        if (payload.code != expectedCode) {
            // Each branch throws only for the codes it lists; an unlisted code leaves the when and
            // reaches the generic failure below. For example, Y0210 with code 11 ends as
            // operation_failed.
            when (deviceType) {
                DeviceType.W0001 -> {
                    when (payload.code) {
                        65, 1008 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    when (payload.code) {
                        11 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.B0210 -> {
                    when (payload.code) {
                        65 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    when(payload.code) {
                        15 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }
            throw P2PException(payload.code, StringUtils.getString(StringResources.operation_failed))
        }
        return payload
    }
}
