/*
 * Passes a ringtone-list payload through when its code equals the expected code, and otherwise
 * turns it into an exception. The device type decides which failure codes get a specific message,
 * either device not online or operation not supported. A code that the device type's group does
 * not list ends in a generic operation-failed P2PException. So does every code for a device type
 * outside the four groups.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Both values are fixed per instance, so each checker compares against one expected code and
 * applies one device type's table.
 */
class RingtoneListErrorChecker(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<B0110RingtoneInfo>) -> P2PResponsePayload<B0110RingtoneInfo>
{
    override fun invoke(it: P2PResponsePayload<B0110RingtoneInfo>): P2PResponsePayload<B0110RingtoneInfo> {
        return when (it.code) {
            // This branch is checked first, so an expected code of 65 lets a W0001 payload with
            // code 65 through instead of reporting it offline.
            expectedCode -> it
            else -> {
                when (deviceType) {
                    // W0001 treats both 65 and 1008 as offline, and 81 raises
                    // UnsupportedCommandException instead of P2PException.
                    DeviceType.W0001 -> {
                        when (it.code) {
                            65, 1008 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                            81 -> throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported)
                            )
                        }
                    }

                    // These four types share W0001's table without 1008. For example, B0210 with
                    // code 1008 falls through to the generic failure.
                    DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                        when (it.code) {
                            65 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                            81 -> throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported)
                            )
                        }
                    }

                    // These seven types only recognise 11, as unsupported. For example, BA540 with
                    // code 65 is not reported offline but reaches the generic failure.
                    DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                    DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                        when (it.code) {
                            11 -> throw UnsupportedCommandException(
                                it.code, StringUtils.getString(StringResources.operation_not_supported)
                            )
                        }
                    }

                    // B0110 uses 15 for offline and has no unsupported-command code.
                    DeviceType.B0110 -> {
                        when (it.code) {
                            15 -> throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                        }
                    }

                    else -> {}
                }
                // Reached whenever the inner when did not throw, so every unlisted code for every
                // device type ends here.
                throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
            }
        }
    }
}
