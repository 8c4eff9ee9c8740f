/*
 * Validates a decoded P2P response payload against the expected result code given at construction.
 * On a mismatch it throws an exception whose localized message depends on the device type and the
 * code received. Specific codes map to device-not-online or to an UnsupportedCommandException; all
 * other mismatches end in a generic operation-failed P2PException that keeps the received code.
 * Because input and output have the same type, the check can follow any function producing
 * P2PResponsePayload<Unit>.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Transform error code to user friendly message.
 */
internal class P2PSessionSetPIRSensibilityCheckError constructor(
    private val code: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    /**
     * Passes the payload through untouched only on an exact code match; every other path throws.
     */
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != code) {
            // No branch returns normally. A code that a branch does not test, or a device type
            // outside the listed groups, reaches the generic throw after this block.
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // This group handles 65 and 81 but not 1008, so 1008 from Y0210 ends in the
                // generic failure.
                DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210, DeviceType.B0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // For B0110 only 15 gets the device-not-online message. For example, code 65 on
                // B0110 falls through to operation_failed.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
