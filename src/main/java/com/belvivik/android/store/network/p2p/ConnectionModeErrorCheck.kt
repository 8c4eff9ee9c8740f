/*
 * Validates a decoded payload's code before its map data is used. A code equal to expectedCode
 * returns the payload itself, and anything else throws. The device type held by the instance
 * decides which mismatched codes become device_not_online (P2PException) or
 * operation_not_supported (UnsupportedCommandException). Codes left unclaimed end in a
 * P2PException with operation_failed, and so does every code for device types that reach the empty
 * else branch; each exception carries the received code.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * One instance serves one device type, and the expected code is compared only by equality.
 */
internal class ConnectionModeErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : (P2PResponsePayload<Map<String, Double>>) -> P2PResponsePayload<Map<String, Double>> {

    override fun invoke(it: P2PResponsePayload<Map<String, Double>>): P2PResponsePayload<Map<String, Double>> {
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    // W0001 is the only type where 1008 is treated like 65; for example, W0001
                    // with 1008 throws device_not_online, while B0210 with 1008 ends as
                    // operation_failed.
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
                // Here 11 is the only specific code, so 81 and 65 fall through.
                DeviceType.Y0310,
                DeviceType.Y0510,
                DeviceType.Y0110,
                DeviceType.Y0910,
                DeviceType.BA530,
                DeviceType.BA531,
                DeviceType.BA540 -> {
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
            // Every mismatch that no branch threw for reaches this line, so a new device-specific
            // code needs its own throw above it.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        return it
    }
}
