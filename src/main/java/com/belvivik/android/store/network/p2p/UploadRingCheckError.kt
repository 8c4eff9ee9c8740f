/*
 * Validates a Unit payload, passing it back only when its code equals expectedCode. On a mismatch,
 * listed device types turn particular codes into UnsupportedCommandException or a device-offline
 * P2PException. All other cases throw a P2PException with the operation_failed message. Its input
 * type matches the output of UploadRingAsPayload.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class UploadRingCheckError(
        private val expectedCode: Int,
        private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // The check against expectedCode precedes every device rule, e.g. expectedCode 81 lets a
        // W0001 response with code 81 pass.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0910,
                DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                DeviceType.B0110 -> if (it.code == 15) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                }
                // None of these ifs has an else, so codes other than 65 and 81 leave the when
                // without throwing.
                DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.B0210 ->
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                DeviceType.W0001 -> if (it.code == 65 || it.code == 1008) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                } else if (it.code == 81) {
                    throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                }
                else -> {}
            }
            // Reached for every mismatch no branch threw for, e.g. BA530 with code 15.
            throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
        }
        return it
    }
}
