/*
 * Checks a response payload with Unit data against a success code given at construction, and
 * either returns it or throws. The device type picks which failure codes get a specific message.
 * Only these two immutable values are kept, so one instance can serve every response for that
 * device.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

// Maps device-specific error codes to exceptions; any other mismatch fails generically.
class FaceUpdateNameCheckError(private val successCode: Int, private val deviceType: DeviceType) :
    (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // The success test runs first, so a successCode equal to a listed code such as 65 is never
        // turned into an exception.
        if (it.code != successCode) {
            when (deviceType) {
                // For W0001, codes 65 and 1008 both give device_not_online. Code 1008 on a B0210
                // matches nothing and falls through to operation_failed.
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
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when {
                    it.code == 11 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.B0110 -> when {
                    it.code == 15 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // Every non-success code that no branch matched lands here, including code 11 on W0001
            // and any code for device types under else.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // On success, the same payload object is returned unchanged.
        return it
    }
}
