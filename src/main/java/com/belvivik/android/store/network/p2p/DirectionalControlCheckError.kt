/*
 * Checks the result code of a decoded P2P reply with Unit data, and turns any code other than the
 * expected one into an exception. A reply with a matching code is returned unchanged. Its input
 * and output types both match what a Unit-payload parser yields, so it can sit in a function chain
 * right after one. On a mismatch the device type decides which codes get a specific exception and
 * message. Every other mismatched code ends in a generic operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * This implements the function type directly, so an instance can be passed wherever a
 * (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> is expected. expectedCode is the code
 * treated as success, and deviceType picks the code table used on failure.
 */
class DirectionalControlCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != expectedCode) {
            // Each branch throws only for its listed codes and otherwise falls out of the when to
            // the generic failure below. The same code can differ per model: 11 is "not supported"
            // for BA540 but becomes the generic failure for B0210.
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
                    // W0001 is the only type here that also treats 1008 as offline.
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
                    // B0110 reports offline with 15 instead of 65 and has no unsupported-command
                    // code, so any other mismatch falls through.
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
            // This is reached by every mismatched code that no branch claimed, including all types
            // under else. For example, with expectedCode 0 and a Y0410 reply with code 11, there
            // is no match in its branch, so this throws operation_failed.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        // Only a code equal to expectedCode gets here, and the same payload object is handed on to
        // the next step.
        return it
    }
}
