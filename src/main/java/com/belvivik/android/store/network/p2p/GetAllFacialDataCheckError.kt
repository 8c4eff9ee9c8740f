/*
 * Passes a facial-data response payload through when its code equals the configured success code,
 * and throws otherwise. Messages are chosen per device type. The input and output share one type,
 * so its result fits GetAllFacialDataExtractor's input. The instance keeps only two immutable
 * values.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.AllFacialData
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

// Maps device-specific error codes to exceptions; any other mismatch fails generically.
class GetAllFacialDataCheckError(
    private val successCode: Int, private val deviceType: DeviceType
) : (P2PResponsePayload<AllFacialData>) -> P2PResponsePayload<AllFacialData> {
    override fun invoke(it: P2PResponsePayload<AllFacialData>): P2PResponsePayload<AllFacialData> {
        // The code is checked before the device type. A matching success code returns at once,
        // whatever the device.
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
                // These four types share one rule: 65 is offline and 81 is unsupported. Unlike
                // W0001, 1008 here gives operation_failed.
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when {
                    it.code == 65 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                    it.code == 81 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                // For this group only 11 means unsupported. Any other failing code, such as 81,
                // reaches the generic throw.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when {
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
            // Any failing code not thrown above ends here, so a non-success payload is never
            // returned.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // The payload is returned as received, with its data untouched.
        return it
    }
}
