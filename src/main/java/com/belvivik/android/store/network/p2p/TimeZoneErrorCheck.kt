/*
 * Guards a time zone response payload: a matching result code lets it through unchanged, and any
 * other code throws. Certain device types map particular codes to an offline or
 * unsupported-command exception with a localized message; everything else becomes a P2PException
 * saying the operation failed.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.TimeZoneInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Holds the single success code and the device type that decides how failures are reported.
 */
class TimeZoneErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) :
    (P2PResponsePayload<TimeZoneInfo>) -> P2PResponsePayload<TimeZoneInfo> {

    /**
     * The payload comes back as the same instance through also when the check passes.
     */
    override fun invoke(payload: P2PResponsePayload<TimeZoneInfo>) = payload.also {
        if (it.code != expectedCode) {
            when (deviceType) {
                // W0001 treats both 65 and 1008 as offline; 81 throws UnsupportedCommandException
                // rather than a plain P2PException.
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
                    // For this group only 65 means offline, so 1008 here falls through to the
                    // generic failure.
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
                    // Code 11 is the only specific failure for these types.
                    11 -> throw UnsupportedCommandException(
                        it.code,
                        StringUtils.getString(StringResources.operation_not_supported)
                    )
                }
                DeviceType.B0110 -> when (it.code) {
                    // For B0110, 15 is the offline code; nothing maps to unsupported.
                    15 -> throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.device_not_online)
                    )
                }
                else -> {}
            }
            // Every mismatch not thrown above lands here, e.g. expected 0, Y0410 returning 70.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
    }

}
