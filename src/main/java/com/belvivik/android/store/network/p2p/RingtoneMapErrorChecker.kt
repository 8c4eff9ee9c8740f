/*
 * Guards a decoded ringtone map response, with string keys and integer values, by checking its
 * code against the expected one and returning the map payload as is on a match. The code tables
 * for each device type and the generic fallback throw are the same as in the other error checkers,
 * so a mismatch can never produce a return value.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class RingtoneMapErrorChecker(
    private val code: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Map<String, Int>>) -> P2PResponsePayload<Map<String, Int>> {
    override fun invoke(it: P2PResponsePayload<Map<String, Int>>): P2PResponsePayload<Map<String, Int>> {
        if (it.code != code) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }

                DeviceType.B0210, DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }

                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }

                // B0110 uses 15 for offline and has no unsupported-command code, so 81 from a
                // B0110 ends as an operation-failed error.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {}
            }
            // This throw sits after the when rather than inside an else, so every branch that did
            // not throw falls through to this generic error.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        } else {
            return it
        }
    }
}
