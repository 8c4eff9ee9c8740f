/*
 * Checks a decoded night-vision P2P response against an expected result code and turns any
 * mismatch into an exception chosen by device type. A matching code passes the payload through
 * unchanged, so the next step in the chain can read its data. A mismatched code that a device-type
 * branch recognizes becomes a device-offline or unsupported-command error. Every other mismatch
 * ends in a generic operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class NightVisionErrorChecker(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Map<String, Double>>) -> P2PResponsePayload<Map<String, Double>> {

    override operator fun invoke(it: P2PResponsePayload<Map<String, Double>>): P2PResponsePayload<Map<String, Double>> {
        // Codes are compared exactly; for example, with expectedCode 0, a response code 81 from a
        // W0001 becomes UnsupportedCommandException.
        if (it.code != expectedCode) {
            // Each branch throws only for its listed codes. An unlisted code, or any device type
            // that reaches else, falls through to the generic failure below.
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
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

                DeviceType.Y0110, DeviceType.Y0510, DeviceType.Y0310, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                else -> {}
            }

            // Generic fallback (if none of the above conditions match)
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))

        }

        // Reached only when the code equals expectedCode.
        return it
    }

}
