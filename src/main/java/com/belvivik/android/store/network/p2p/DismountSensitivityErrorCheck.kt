/*
 * Passes a decoded DismountSensitivity payload through unchanged when its code matches
 * expectedCode, and throws otherwise. For each device type, selected codes are reported as
 * device_not_online through P2PException or as operation_not_supported through
 * UnsupportedCommandException, while types without a branch hit the empty else. Whatever is not
 * singled out becomes a P2PException with operation_failed, and the response code goes into every
 * exception.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.DismountSensitivity
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode and deviceType are set once and the check keeps no other state, so one instance can
 * be reused across responses.
 */
internal class DismountSensitivityErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : (P2PResponsePayload<DismountSensitivity>) -> P2PResponsePayload<DismountSensitivity> {

    override fun invoke(it: P2PResponsePayload<DismountSensitivity>): P2PResponsePayload<DismountSensitivity> {
        if (it.code != expectedCode) {
            // Branches only throw, never return, so after the when a mismatch always reaches the
            // operation_failed throw; for example, Y0310 returning 65 is not 11 and ends as
            // operation_failed.
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // Unlike W0001, code 1008 is not singled out for these four types.
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.Y0310,
                DeviceType.Y0510,
                DeviceType.Y0110,
                DeviceType.Y0910,
                DeviceType.BA530,
                DeviceType.BA531,
                DeviceType.BA540 -> {
                    // Only 11 is mapped in this group, to operation_not_supported.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // B0110 uses 15, not 65, for device_not_online.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }
                else -> {
                }
            }
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        return it
    }
}
