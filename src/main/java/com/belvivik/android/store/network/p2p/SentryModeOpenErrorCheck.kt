/*
 * Validates a decoded P2P reply by its status code. The reply is returned as-is when the code
 * equals expectedCode. Otherwise the code is looked up per device group: codes meaning offline
 * throw P2PException, and codes meaning unsupported throw UnsupportedCommandException. Anything
 * left over, including every code from unlisted device types, throws a P2PException with the
 * operation-failed message.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * The expected code is the sole success value. No other code is ever let through.
 */
class SentryModeOpenErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != this.expectedCode) {
            when (deviceType) {

                DeviceType.W0001 -> {
                    // W0001 has two offline codes, while the B0210 group below has only 65.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else
                    // 不支持该命令
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else
                    // 不支持该命令
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                // In this group, 65 and 81 are not special and end in operation_failed.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    // 11: 不支持该命令
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                // B0110 uses 15 for offline and has no unsupported-command case.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {
                }
            }
            // This is the fallback for any code not matched above. For example, Y0310 with code 81
            // lands here.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
