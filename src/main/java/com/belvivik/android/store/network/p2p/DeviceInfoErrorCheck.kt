/*
 * Guards a decoded DeviceInfo payload: when its code equals expectedCode the payload passes
 * through untouched, and otherwise the call never returns normally. A when over the device type
 * decides whether the code earns a device_not_online P2PException or an operation_not_supported
 * UnsupportedCommandException. Codes it does not single out become a P2PException with
 * operation_failed, as do all codes for types handled by the empty else branch, and each exception
 * carries the response's own code.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class DeviceInfoErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) : (P2PResponsePayload<DeviceInfo>) -> P2PResponsePayload<DeviceInfo> {

    /**
     * Only the code is examined, and the DeviceInfo data is returned as received.
     */
    override fun invoke(it: P2PResponsePayload<DeviceInfo>): P2PResponsePayload<DeviceInfo> {
        if (it.code != expectedCode) {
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
                // These types treat 65 as device_not_online and 81 as unsupported; unlike for
                // W0001, 1008 reaches operation_failed.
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
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // For B0110 only 15 maps to device_not_online; for example, code 81 from B0110 is
                // not reported as unsupported and ends as operation_failed.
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
            // This is the generic failure for any mismatch not thrown above, whatever the device
            // type.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        return it
    }
}
