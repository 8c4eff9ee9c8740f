/*
 * Checks the code of a decoded Unit-data P2P reply against the expected code. It returns the reply
 * unchanged on a match and otherwise always throws. On a mismatch, the device type selects which
 * codes map to UnsupportedCommandException or to an offline P2PException. Any code left unclaimed
 * becomes a generic operation-failed P2PException. No state changes between calls, so one instance
 * can be reused.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the success code for the command. deviceType chooses which failure codes get
 * specific messages. The class is itself a function value over P2PResponsePayload<Unit>.
 */
class DirectionalControlLongCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != expectedCode) {
            // Branches only throw for their own codes, so a code a branch does not list falls
            // through to the generic throw after the when. For example, a Y0210 reply with code 11
            // gives operation_failed, not "not supported".
            when (deviceType) {
                DeviceType.Y0110, DeviceType.Y0910 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0210, DeviceType.Y0210 -> {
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
                DeviceType.W0001 -> {
                    // Both 65 and 1008 mean offline for W0001, and no other type here checks 1008.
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
                DeviceType.B0110 -> {
                    // B0110 uses 15 for offline and has no "not supported" mapping.
                    if (it.code == 15) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.Y0410, DeviceType.Y0420 -> {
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
                DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                else -> {}
            }
            // This is the fallback for every mismatch not thrown above, including device types in
            // the else branch. Message strings are looked up when the exception is built.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        // Only reached when the code equals expectedCode.
        return it
    }
}
