/*
 * Validates a decoded response with no data by its status code. A matching code returns the
 * payload, and any other code throws. Per-device-type codes are mapped to offline or
 * unsupported-command exceptions, and unmatched codes end in a generic operation-failed
 * P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class MoveFacialDataErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : Function1<P2PResponsePayload<Unit>, P2PResponsePayload<Unit>> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Only code is compared; since the payload carries Unit, the status code is the whole
        // result.
        if (it.code != expectedCode) {
            when (deviceType) {
                // W0001 treats both 65 and 1008 as offline and 81 as unsupported.
                DeviceType.W0001 -> when (it.code) {
                    65, 1008 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )

                    81 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }

                DeviceType.B0210, DeviceType.Y0410,
                DeviceType.Y0420, DeviceType.Y0210 -> when (it.code) {
                    65 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )

                    81 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }

                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                    11 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }

                // For B0110, code 15 is the only one mapped to offline.
                DeviceType.B0110 -> when (it.code) {
                    15 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                }

                else -> {}
            }

            // Any code not matched above lands here, for example a type in the else branch with
            // any code.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        // Only a payload whose code equals expectedCode is returned.
        return it
    }
}
