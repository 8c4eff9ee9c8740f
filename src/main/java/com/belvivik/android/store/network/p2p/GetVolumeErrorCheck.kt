/*
 * Validates a parsed volume payload. When its code equals the expected code, the same payload is
 * returned unchanged; any other code always ends in an exception. The device type and the code
 * decide which exception: some pairs give a device_not_online P2PException, some an
 * UnsupportedCommandException, and the rest a generic operation_failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VolumeInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the code treated as success, and deviceType selects which table of error codes
 * applies.
 */
class GetVolumeErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType): (P2PResponsePayload<VolumeInfo>) -> P2PResponsePayload<VolumeInfo> {
    override fun invoke(it: P2PResponsePayload<VolumeInfo>): P2PResponsePayload<VolumeInfo> {
        // A code equal to expectedCode passes even if it is one of the error codes listed below.
        if (it.code != expectedCode) {
            when {
                // The === identity comparison means only that exact DeviceType instance enters
                // this branch.
                deviceType === DeviceType.W0001 -> {
                    // Example: W0001 with code 1008 throws device_not_online, while B0210 with
                    // 1008 falls through to operation_failed.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // This group treats only 65 as offline, not 1008.
                deviceType === DeviceType.B0210 || deviceType === DeviceType.Y0410 || deviceType === DeviceType.Y0420 || deviceType === DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // This group signals an unsupported command with 11 rather than 81 and has no
                // offline case.
                deviceType === DeviceType.Y0310 || deviceType === DeviceType.Y0510 || deviceType === DeviceType.Y0110 || deviceType === DeviceType.Y0910 || deviceType === DeviceType.BA530 || deviceType === DeviceType.BA531 || deviceType === DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // B0110 maps only code 15 to offline and has no unsupported-command case.
                deviceType === DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
            }
            // This is reached for device types without a branch and for codes that no branch
            // matched, so a mismatch never returns.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
