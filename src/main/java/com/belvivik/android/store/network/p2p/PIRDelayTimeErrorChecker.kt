/*
 * Validates a decoded PIR delay-time P2P response by comparing its code with the code given at
 * construction, and throws when they differ. The exception type depends on both the device type
 * and the received code: some codes map to a device-offline P2PException, others to
 * UnsupportedCommandException. Anything a branch does not match ends in a P2PException carrying
 * the operation-failed text. On success the same payload object is returned, so the checker can
 * sit between parsing and data extraction.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.PIRDelayTimeInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class PIRDelayTimeErrorChecker(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<PIRDelayTimeInfo>) -> P2PResponsePayload<PIRDelayTimeInfo> {

    override operator fun invoke(it: P2PResponsePayload<PIRDelayTimeInfo>): P2PResponsePayload<PIRDelayTimeInfo> {
        // For example, a B0110 answering with code 15 throws device-offline, while the same code
        // from a Y0110 throws operation-failed.
        if (it.code != expectedCode) {
            // The when only throws for listed codes and never returns early.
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

        // Only a code equal to expectedCode gets here.
        return it
    }

}
