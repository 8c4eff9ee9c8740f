/*
 * Returns a light-status payload whose data is a String-to-Double map when its code equals
 * successCode, and throws otherwise. The device type chooses between offline, unsupported and
 * generic failure messages. The instance holds only the two constructor values.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

// Maps device-specific error codes to exceptions; any other mismatch fails generically.
class GetCameraLightStatusCheckError(
    private val successCode: Int, private val deviceType: DeviceType
) : (P2PResponsePayload<Map<String, Double>>) -> P2PResponsePayload<Map<String, Double>> {
    override fun invoke(it: P2PResponsePayload<Map<String, Double>>): P2PResponsePayload<Map<String, Double>> {
        // An equal code skips all mapping, so successCode decides success alone.
        if (it.code != successCode) {
            when (deviceType) {
                DeviceType.W0001 -> when {
                    it.code == 65 || it.code == 1008 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                    it.code == 81 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                // For B0210, Y0410, Y0420 and Y0210: 65 is offline and 81 is unsupported. Any
                // other failing code gives operation_failed.
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> when {
                    it.code == 65 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                    it.code == 81 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when {
                    it.code == 11 -> throw UnsupportedCommandException(
                        it.code, StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                // For B0110, 15 is the only code mapped to offline. A B0110 code of 65 gives
                // operation_failed.
                DeviceType.B0110 -> when {
                    it.code == 15 -> throw P2PException(
                        it.code, StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // This is the fallback for unmatched codes and for every type under else.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // On success the input payload comes back as is.
        return it
    }
}
