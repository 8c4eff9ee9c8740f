/*
 * Checks a Unit payload's code against expectedCode. On a match it returns the payload; otherwise
 * it throws an exception chosen from the device type and the code. Branches that do not throw fall
 * through to one generic operation-failed P2PException. Message text is loaded from string
 * resources through StringUtils.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class UploadRingB0210CheckError(
        private val expectedCode: Int,
        private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // The equality test comes first, so no device rule can reject a code equal to
        // expectedCode.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0910,
                DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 ->
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                // B0110 reports offline only for code 15. Every other mismatched code reaches the
                // generic throw.
                DeviceType.B0110 -> if (it.code == 15) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                }
                DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.B0210 ->
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                    }
                // For W0001, codes 65 and 1008 both give the offline message and 81 gives
                // unsupported. For example, 1008 on a Y0210 is not special and ends as
                // operation_failed.
                DeviceType.W0001 -> if (it.code == 65 || it.code == 1008) {
                    throw P2PException(it.code, StringUtils.getString(R.string.device_not_online))
                } else if (it.code == 81) {
                    throw UnsupportedCommandException(it.code, StringUtils.getString(R.string.operation_not_supported))
                }
                else -> {}
            }
            // Any device type in the else branch, or any unclaimed code, ends here.
            throw P2PException(it.code, StringUtils.getString(R.string.operation_failed))
        }
        return it
    }
}
