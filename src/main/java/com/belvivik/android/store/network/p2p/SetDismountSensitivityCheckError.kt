/*
 * Validates the code of a decoded response with no typed data against an expected value. It
 * returns the payload when they match and otherwise always throws. The device type decides which
 * few codes are reported as the device being offline or the command being unsupported. Every other
 * mismatch, including all codes from device types outside the listed groups, becomes a
 * P2PException with the operation-failed message.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException
import kotlin.jvm.internal.Lambda

/**
 * Both fields are fixed at construction, so one instance applies a single expected code and a
 * single device mapping to every payload it checks.
 */
class SetDismountSensitivityCheckError(
        private val expectedCode: Int,
        private val deviceType: DeviceType
) : Lambda<P2PResponsePayload<Unit>>(1),
        Function1<P2PResponsePayload<Unit>, P2PResponsePayload<Unit>> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != expectedCode) {
            // Branch order does not matter here because each device type appears in at most one
            // group; the when only decides which early exception, if any, is thrown.
            when (deviceType) {
                DeviceType.W0001 -> {
                    // For W0001 two distinct codes, 65 and 1008, both produce device_not_online,
                    // while 81 produces the unsupported exception.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // These devices report unsupported with code 11, not 81; a code 81 from BA530
                // falls through to operation_failed.
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }
                else -> {
                }
            }
            // Every mismatch that reaches this line, such as B0110 with code 65, is reported as a
            // generic failure while still carrying its original code.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // Only reached when the code equals expectedCode.
        return it
    }
}
