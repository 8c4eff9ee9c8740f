/*
 * Checks the code of a decoded P2P response payload. If the code equals expectedCode, the payload
 * is returned unchanged; otherwise an exception is thrown. Some device types map certain codes to
 * UnsupportedCommandException or to a device-offline P2PException. Every other mismatch becomes a
 * P2PException with the operation_failed message, and all messages come from string resources
 * through StringUtils.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class UpdateFirmwareCheckError(
        private val expectedCode: Int,
        private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // The match test runs first, so a code equal to expectedCode passes even when a branch
        // below lists it, e.g. expectedCode 65 for a Y0210.
        if (it.code != expectedCode) {
            when (deviceType) {
                // These branches are bare ifs, so a code that matches none of them leaves the when
                // and reaches the generic throw.
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0910,
                DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                DeviceType.B0110 -> if (it.code == 15) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                }
                DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.B0210 ->
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                // W0001 treats both 65 and 1008 as offline, and code 11 gets no special handling
                // here.
                DeviceType.W0001 -> if (it.code == 65 || it.code == 1008) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                } else if (it.code == 81) {
                    throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                }
                else -> {}
            }
            // Reached for device types in the else branch and for codes no branch claimed, e.g.
            // B0110 with code 65.
            throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
        }
        return it
    }
}
