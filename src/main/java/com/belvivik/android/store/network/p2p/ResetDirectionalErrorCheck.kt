/*
 * Returns a decoded P2P reply unchanged when its code equals the expected code, and otherwise
 * throws. A mismatched code is sorted by device type. Some codes give a device-not-online
 * P2PException and some give an UnsupportedCommandException. Any other code, and any code from a
 * device type not listed, ends in a generic operation-failed P2PException. Because the class is a
 * plain function type, it can be passed wherever a payload-to-payload step is expected.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Both values are fixed at construction. Only expectedCode counts as success, so a reply whose
 * code equals it is accepted even if that code is 65 or 81.
 */
class ResetDirectionalErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != expectedCode) {
            when (deviceType) {

                DeviceType.W0001 -> {
                    // Only W0001 treats 1008 as offline. For B0210 the same 1008 reaches the
                    // generic failure below.
                    if (it.code == 65 || it.code == 1008) {
                        // Each message is read from string resources when the exception is built.
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else
                    // 不支持转向
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else
                    // 不支持转向
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                // This group reports an unsupported command through code 11 and has no offline
                // code.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    // 11: 不支持该命令
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {
                }
            }
            // This runs for every mismatch that no branch above threw on. Examples are W0001 with
            // code 3, or an unlisted device type with code 65.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
