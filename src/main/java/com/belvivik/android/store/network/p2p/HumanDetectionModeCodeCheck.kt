/*
 * Guards a parsed P2P response by its status code for a given device type, returning the same
 * payload when the code equals expectedCode. On a mismatch, codes known for the device's family
 * become UnsupportedCommandException or a device-not-online P2PException, and anything else
 * becomes an operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class HumanDetectionModeCodeCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Success passes the same object through; message strings are looked up only on the
        // failure path.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    when (it.code) {
                        11 -> throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    when (it.code) {
                        15 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    when (it.code) {
                        65 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // W0001 treats both 65 and 1008 as offline, unlike the other group that shares 65
                // and 81.
                DeviceType.W0001 -> {
                    when (it.code) {
                        65, 1008 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                else -> {}
            }
            // Reached for unlisted codes and for device types with no group, e.g. BA530 returning
            // 15 or B0110 returning 11.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
