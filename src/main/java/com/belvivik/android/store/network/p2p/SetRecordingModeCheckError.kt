/*
 * Validates a decoded payload's result code for a recording-mode response and passes the payload
 * through only when it equals expectedCode. Every mismatch throws. The device model picks whether
 * a listed code becomes a device_not_online P2PException or an operation_not_supported
 * UnsupportedCommandException. Unlisted codes, and models that reach the else branch, get an
 * operation_failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the success value, and deviceType selects which table of failure codes below
 * applies.
 */
class SetRecordingModeCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType,
) :
    (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Because equality is checked first, a code that matches expectedCode is never mapped to
        // an error, even if a device table lists it.
        if (it.code != expectedCode) {
            when (deviceType) { // Define specific behaviors for different devices
                DeviceType.W0001 -> {
                    // W0001 is the only model here where 1008 as well as 65 means not online; any
                    // code other than 65, 1008 or 81 drops to operation_failed.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // For these models 11 is the unsupported code. For example, an 81 from Y0310 is
                // not listed and becomes operation_failed.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // B0110 treats 15 as not online and has no unsupported-command code in this table.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(
                            it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }

                else -> {} // No specific handling
            }
            // Default error handling
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // The input object comes back unchanged, so callers get the decoded payload itself after a
        // successful check.
        return it
    }
}
