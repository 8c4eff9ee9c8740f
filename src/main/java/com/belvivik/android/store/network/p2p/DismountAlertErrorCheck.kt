/*
 * Checks a decoded toggle-result response against the expected status code. On a match it returns
 * the same payload; otherwise it always throws. The exception is picked from the device type and
 * the returned code: listed codes become an offline P2PException or an
 * UnsupportedCommandException, and all others end in a generic operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class DismountAlertErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : Function1<P2PResponsePayload<ToggleSettingResult>, P2PResponsePayload<ToggleSettingResult>> {
    override fun invoke(it: P2PResponsePayload<ToggleSettingResult>): P2PResponsePayload<ToggleSettingResult> {
        // Only code is compared and data is never inspected, so a matching code passes even when
        // data is null.
        if (it.code != expectedCode) {
            when (deviceType) {
                // For W0001, both 65 and 1008 mean offline; no other branch treats 1008 that way.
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

                // For these types, 11 rather than 81 marks an unsupported command, and no code
                // maps to offline.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                    11 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }

                DeviceType.B0110 -> when (it.code) {
                    15 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                }

                else -> {}
            }

            // Reached by every mismatch not thrown above, for example W0001 with code 12, or any
            // code for a type in the else branch.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        return it
    }
}
