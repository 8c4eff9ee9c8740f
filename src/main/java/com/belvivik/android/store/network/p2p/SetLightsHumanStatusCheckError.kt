/*
 * Checks the status code of a Unit-typed envelope and returns it only when the code equals
 * expectedCode. Any other code is turned into an exception chosen by device type: offline codes
 * give device_not_online and unsupported codes give operation_not_supported. Codes no branch
 * recognises give operation_failed. Because the envelope carries no data, passing this check is
 * the only result the caller gets.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class SetLightsHumanStatusCheckError(private val expectedCode: Int, private val deviceType: DeviceType) :
    (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // For example, Y0420 with code 81 throws UnsupportedCommandException, whereas W0001 with
        // code 11 is not one of its listed codes and ends as operation_failed.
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

                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110,
                DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11)
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                }

                // Only code 15 is recognised for B0110, and it is reported as offline.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {}
            }
            // Any mismatch not thrown above ends here, including all codes from device types
            // without their own branch.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
