/*
 * Turns a mismatched result code into an exception whose class and message depend on the device
 * type, and lets a matching code through with the payload unchanged. Offline codes give a
 * P2PException with the device-not-online message. Unsupported codes give an
 * UnsupportedCommandException. Anything else, including all codes from device types in the empty
 * else branch, gives a P2PException with the operation-failed message. The thrown exception always
 * keeps the received code.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException
import kotlin.jvm.internal.Lambda

/**
 * The expected code and device type are captured once, so the same instance judges each later
 * payload by the same rules.
 */
class SetFaceSensibilityCheckError(
    private val expectedCode: Int, private val deviceType: DeviceType
) : Lambda<P2PResponsePayload<Unit>>(1),
        Function1<P2PResponsePayload<Unit>, P2PResponsePayload<Unit>> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // An equal code skips all mapping; for example, with expectedCode 0 a payload with code 0
        // is returned even for an unlisted device type.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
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
                // These four devices share W0001's mapping except that 1008 is not treated as
                // offline.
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
                // For this group code 11 alone is unsupported, and no code here yields
                // device_not_online.
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                                it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // B0110 uses code 15 for offline, so its codes 65 and 81 fall through to the
                // generic failure.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(
                                it.code, StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }
                else -> {
                }
            }
            // Any branch that did not throw ends here, so the method never returns after a
            // mismatch.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // The same payload object is returned, not a copy.
        return it
    }
}
