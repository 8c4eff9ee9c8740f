/*
 * Validates a video quality response payload against an expected result code. On a match the
 * payload passes through as is; on a mismatch a per-device-type lookup may throw an offline or
 * unsupported exception with a localized message, and any code left unhandled throws a generic
 * operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode marks success; deviceType selects the table of known failure codes.
 */
class VideoQualityErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) :
    (P2PResponsePayload<VideoQuality>) -> P2PResponsePayload<VideoQuality> {

    /**
     * also returns the received payload object itself when the code equals expectedCode.
     */
    override fun invoke(payload: P2PResponsePayload<VideoQuality>) = payload.also {
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> when (it.code) {
                    // For W0001 codes 65 and 1008 both report offline, e.g. 65 against expected 0.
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
                    // In this group 1008 is not special and ends at the generic failure.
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
                    // These types use 11, not 81, to mean the command is unsupported.
                    11 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.B0110 -> when (it.code) {
                    // B0110 uses 15 for offline and has no unsupported code.
                    15 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // Catches every other mismatch, including all codes for device types outside the
            // listed groups.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
    }

}
