/*
 * Validates a parsed P2P response payload by its result code. When the code equals expectedCode,
 * the same payload is passed on. Otherwise the method always throws. The deviceType picks the
 * codes that become a device_not_online P2PException or an UnsupportedCommandException, and all
 * remaining mismatches become a P2PException carrying operation_failed. Because the class is a
 * function type, it can be chained directly after a parser that yields P2PResponsePayload<Unit>.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class VehicleStatusCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Example: for a B0110 device, code 15 throws device_not_online, while 65 or 81 reach the
        // generic failure. For B0210, 65 and 81 are the mapped codes instead.
        if (it.code != expectedCode) {

            when (deviceType) {
                DeviceType.W0001 -> {
                    //离线
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    //不支持
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    //离线
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    //不支持
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // Only code 11 is mapped for this group. Offline codes used by other groups are
                // not recognised here.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    //不支持
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    //离线
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }

            // Reached for any unmapped mismatch, including every code from device types in the
            // else branch.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
