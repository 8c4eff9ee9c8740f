/*
 * Turns a mismatched response code into an exception for the cry detection flow, based on the
 * device type given at construction, and passes the payload through when the code equals
 * expectedCode. Its input and output type matches what CryDetectionPayloadDecoder returns, so a
 * decoded payload can be checked before it is used.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class CryDetectionErrorCheck(private val expectedCode: Int, private val deviceType: DeviceType) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(payload: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {

        if (payload.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    when (payload.code) {
                        // For W0001, both 65 and 1008 give the device_not_online message, while 81
                        // raises UnsupportedCommandException instead.
                        65, 1008 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    when (payload.code) {
                        // For this group only code 11 is singled out, and it is reported as
                        // unsupported rather than offline.
                        11 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.B0210 -> {
                    when (payload.code) {
                        65 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                        81 -> throw UnsupportedCommandException(payload.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    when(payload.code) {
                        15 -> throw P2PException(payload.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }
            // Reached for every mismatch not thrown above, including all codes of device types
            // outside the listed branches; for example, B0110 with code 65 ends here with
            // operation_failed.
            throw P2PException(payload.code, StringUtils.getString(StringResources.operation_failed))
        }
        return payload
    }
}
