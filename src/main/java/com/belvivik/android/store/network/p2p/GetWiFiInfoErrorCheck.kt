/*
 * Validates a parsed Wi-Fi info payload. It returns the payload unchanged when its code equals the
 * expected code; every other code ends in an exception. The device type and the code decide which
 * one: a device_not_online P2PException, an UnsupportedCommandException, or, by default, an
 * operation_failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.WiFiInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the success code, and deviceType chooses which device-specific error codes are
 * mapped.
 */
class GetWiFiInfoErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType): (P2PResponsePayload<WiFiInfo>) -> P2PResponsePayload<WiFiInfo> {
    override fun invoke(it: P2PResponsePayload<WiFiInfo>): P2PResponsePayload<WiFiInfo> {
        // Only this equality decides success, so an expected code that matches an error code below
        // still passes.
        if (it.code != expectedCode) {
            when {
                // The === identity comparison matches only this exact DeviceType instance.
                deviceType === DeviceType.W0001 -> {
                    // Example: W0001 with code 81 throws operation_not_supported, while B0110 with
                    // code 81 falls through to operation_failed.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // Unlike W0001, code 1008 here does not count as offline.
                deviceType === DeviceType.B0210 || deviceType === DeviceType.Y0410 || deviceType === DeviceType.Y0420 || deviceType === DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) { // not support
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // For this group only code 11 is mapped, to unsupported, and no code means
                // offline.
                deviceType === DeviceType.Y0310 || deviceType === DeviceType.Y0510 || deviceType === DeviceType.Y0110 || deviceType === DeviceType.Y0910 || deviceType === DeviceType.BA530 || deviceType === DeviceType.BA531 || deviceType === DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // B0110 maps just code 15 to offline and has no unsupported-command case.
                deviceType === DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
            }
            // Reached for device types without a branch and for codes a branch did not match, so a
            // mismatch never returns.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
