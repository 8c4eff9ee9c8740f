/*
 * Checks a parsed watermark-mode payload. It returns the payload untouched when the code matches
 * the expected one, and otherwise always throws. The exception depends on the device type and the
 * code: listed pairs give a device_not_online P2PException or an UnsupportedCommandException, and
 * all other cases get an operation_failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.WatermarkModeInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode marks success, and deviceType picks which device-specific error codes are
 * recognised.
 */
class GetWatermarkModeErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType): (P2PResponsePayload<WatermarkModeInfo>) -> P2PResponsePayload<WatermarkModeInfo> {
    override fun invoke(it: P2PResponsePayload<WatermarkModeInfo>): P2PResponsePayload<WatermarkModeInfo> {
        // Success is decided by this equality alone, even when the expected code coincides with an
        // error code below.
        if (it.code != expectedCode) {
            when {
                // The === identity checks match only these exact DeviceType instances.
                deviceType === DeviceType.W0001 -> {
                    // Example: W0001 with code 65 throws device_not_online, while Y0310 with code
                    // 65 falls through to operation_failed.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // Unlike W0001, code 1008 is not treated as offline for these types.
                deviceType === DeviceType.B0210 || deviceType === DeviceType.Y0410 || deviceType === DeviceType.Y0420 || deviceType === DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // For these types code 11, not 81, means unsupported, and no code maps to offline.
                deviceType === DeviceType.Y0310 || deviceType === DeviceType.Y0510 || deviceType === DeviceType.Y0110 || deviceType === DeviceType.Y0910 || deviceType === DeviceType.BA530 || deviceType === DeviceType.BA531 || deviceType === DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // Only code 15 means offline for B0110, and there is no unsupported-command case.
                deviceType === DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
            }
            // Reached whenever no branch threw, including for device types not listed above, so a
            // mismatched code always fails.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
