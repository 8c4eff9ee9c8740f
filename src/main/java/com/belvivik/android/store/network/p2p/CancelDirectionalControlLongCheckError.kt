/*
 * Validates the code of a parsed P2P response, returning the same payload when it matches
 * expectedCode and throwing otherwise. On a mismatch, the device type selects which codes produce
 * a device-not-online P2PException or an UnsupportedCommandException. Any remaining code produces
 * a generic operation-failed P2PException. The payload type is unchanged, so this check can run
 * straight after parsing.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * The expected code and device type stay fixed for the instance, so each response is judged by the
 * same rule.
 */
class CancelDirectionalControlLongCheckError(val expectedCode: Int, val deviceType: DeviceType) :
    (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Because equality is tested first, a code listed in a device branch is accepted whenever
        // it equals expectedCode.
        if (it.code != expectedCode) {
            // Each branch throws only for its own codes. Any other code drops out of the when into
            // the generic throw: Y0110 with 0x41 gives operation_failed, while Y0210 with 0x41
            // gives device_not_online; device types in else always get the generic error.
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 0x41 || it.code == 1008) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 0x51) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0110 -> {
                    if (it.code == 0x0F) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 -> {
                    if (it.code == 0x41) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    } else if (it.code == 0x51) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    if (it.code == 0x0B) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                else -> {}
            }

            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }

        return it
    }
}
