/*
 * Applies the same per-device code mapping as SetLightEnabledCheckError to ToggleSettingResult
 * envelopes, with the same branches, codes and messages. When the code equals expectedCode, the
 * envelope passes through untouched. Otherwise a device-specific offline or unsupported code
 * throws early, and anything left over throws P2PException with operation_failed, so the method
 * never returns a mismatched envelope.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class SetLightEnabledW0001CheckError(private val expectedCode: Int, private val deviceType: DeviceType) :
    (P2PResponsePayload<ToggleSettingResult>) -> P2PResponsePayload<ToggleSettingResult> {

    override fun invoke(it: P2PResponsePayload<ToggleSettingResult>): P2PResponsePayload<ToggleSettingResult> {
        // For example, W0001 with code 1008 throws device_not_online, while B0110 with code 65 is
        // not matched by its branch and becomes operation_failed.
        if (it.code != expectedCode) {
            // Device models report their own codes for "offline" and "unsupported"
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420,
                DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 81)
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                }

                // In this group only 11 is singled out, so offline-style codes such as 65 are
                // reported as a generic failure.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110,
                DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11)
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                }

                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {}
            }
            // This final throw covers unmatched codes from listed types as well as every code from
            // types that fall to the else branch.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
