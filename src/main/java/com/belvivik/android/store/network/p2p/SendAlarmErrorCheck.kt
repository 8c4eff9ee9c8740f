/*
 * Checks a decoded P2P reply against an expected status code. On a match it hands the reply back
 * untouched. On a mismatch it always throws, and the device type decides which exception is thrown
 * and which message it carries. Offline codes and unsupported-command codes differ per device
 * group. Every other mismatch becomes an operation-failed P2PException, so a caller never sees a
 * reply with a wrong code.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * The caller supplies expectedCode, and the device type selects which table of known failure codes
 * applies.
 */
class SendAlarmErrorCheck(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {

    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        if (it.code != this.expectedCode) {
            when (deviceType) {

                DeviceType.W0001 -> {
                    // Only this branch accepts 1008 as offline. A B0210 reply with 1008 falls
                    // through to operation_failed.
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

                // This group uses 11 for an unsupported command and treats 65 and 81 as ordinary
                // failures.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    // 11: 不支持该命令
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }

                else -> {
                }
            }
            // This is reached both by the empty else branch and by any listed device whose code
            // matched no special case.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        // The same payload object is returned, so this check can sit between other steps.
        return it
    }
}
