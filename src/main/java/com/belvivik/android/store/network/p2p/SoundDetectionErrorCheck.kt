/*
 * Checks a sound-detection response payload against one expected result code, returning it
 * untouched on a match and otherwise throwing. The device type picks which failure codes get a
 * specific localized message, such as device not online or operation not supported. Every other
 * mismatch ends in a generic operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the only code accepted as success; deviceType only decides which failure message
 * is used.
 */
class SoundDetectionErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) :
    (P2PResponsePayload<Map<String, Double>>) -> P2PResponsePayload<Map<String, Double>> {

    /**
     * also hands back the same payload instance when the code matches, so nothing is rebuilt.
     */
    override fun invoke(payload: P2PResponsePayload<Map<String, Double>>) = payload.also {
        if (it.code != expectedCode) {
            when (deviceType) {
                // For W0001, both 65 and 1008 throw the offline message, e.g. 1008 against an
                // expected 0.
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
                DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210, DeviceType.B0210 -> when (it.code) {
                    65 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                    81 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> when (it.code) {
                    // These models report an unsupported command with 11 instead of 81.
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
            // Reached for any unmatched code or unlisted device type, e.g. W0001 returning 99, or
            // any code at all for a type in the else branch.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
    }

}
