/*
 * Returns a Unit-typed response payload when its code equals the configured success code, and
 * throws otherwise. The device type decides whether a failing code gets a device_not_online or
 * operation_not_supported message or the generic one. Instances hold only two immutable values.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

// Maps device-specific error codes to exceptions; any other mismatch fails generically.
class FormatSDCardCheckError(
    private val successCode: Int, private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Comparison is exact equality, so any code other than successCode, including negative
        // ones, goes into the mapping below.
        if (it.code != successCode) {
            when (deviceType) {
                DeviceType.W0001 -> when {
                    it.code == 65 || it.code == 1008 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                    it.code == 81 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when {
                    it.code == 65 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                    it.code == 81 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                // For these seven types only code 11 is mapped. Code 65 here is not treated as
                // offline and ends in operation_failed.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when {
                    it.code == 11 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                // B0110 maps only 15 to offline. Its 81 is not reported as unsupported.
                DeviceType.B0110 -> when {
                    it.code == 15 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // The inner when blocks have no else, so an unmatched code drops out to this generic
            // failure.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // Reached only when the code equals successCode.
        return it
    }
}
