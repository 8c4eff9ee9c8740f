/*
 * Checks a decoded ProfileInfo payload against expectedCode and returns it untouched when the
 * codes match. On a mismatch it always throws. The device type and the code choose between
 * UnsupportedCommandException, a device-offline P2PException and a generic operation-failed
 * P2PException. Its input type is the output of UploadFacePicAsPayload, and its output can go on
 * to UploadFacePicExtractData.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ProfileInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class UploadFacePicCheckError(
        private val expectedCode: Int,
        private val deviceType: DeviceType) : (P2PResponsePayload<ProfileInfo>) -> P2PResponsePayload<ProfileInfo> {
    override fun invoke(it: P2PResponsePayload<ProfileInfo>): P2PResponsePayload<ProfileInfo> {
        // Equality is tested before any device rule, so an expectedCode of 11 lets a Y0110
        // response with code 11 pass.
        if (it.code != expectedCode) {
            when (deviceType) {
                // For this group only code 11 is special. Any other mismatch, such as 65, falls to
                // the generic throw.
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0910,
                DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                DeviceType.B0110 -> if (it.code == 15) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                }
                // Code 65 means offline and code 81 means unsupported for these four types. Other
                // codes drop through.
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
            // Final fallback for every mismatch not thrown above, including all device types
            // handled by the else branch.
            throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
        }
        return it
    }
}
