/*
 * Checks a decoded response payload against an expected result code. On a match the same payload
 * is returned; otherwise an exception is always thrown. The device type decides which mismatched
 * codes get a specific message: device_not_online through P2PException, or operation_not_supported
 * through UnsupportedCommandException. Any mismatched code that no branch for that type claims
 * ends as a P2PException with operation_failed, and each exception keeps the received code.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Both values are fixed per instance, and expectedCode is only tested for equality, so no code
 * range is assumed.
 */
internal class CameraSwitchStatusErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : (P2PResponsePayload<Map<String, Double>>) -> P2PResponsePayload<Map<String, Double>> {

    override fun invoke(it: P2PResponsePayload<Map<String, Double>>): P2PResponsePayload<Map<String, Double>> {
        if (it.code != expectedCode) {
            // No branch returns, so a code that a branch does not match falls through to the
            // generic throw below; for example, B0110 with code 65 is not 15 and ends as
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
                // These types follow the W0001 rules, except that 1008 is not mapped to
                // device_not_online.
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
                    // In this group only 11 gets a specific message; 65 and 81 fall through to
                    // operation_failed.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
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
