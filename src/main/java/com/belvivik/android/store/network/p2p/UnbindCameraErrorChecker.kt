/*
 * Validates a decoded unbind-camera response by comparing its code with expectedCode. On a
 * mismatch it throws an exception picked by device family and code. It is a function object,
 * usable as a step after UnbindCameraPayloadDecoder. A matching response is passed through
 * untouched. Recognised codes yield not-online or unsupported-command errors, and any other
 * mismatch yields a generic operation_failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class UnbindCameraErrorChecker(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Success is exact equality with expectedCode; there is no range or set of accepted codes.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    // W0001 accepts two not-online codes, 0x41 and 1008; the B0210 group below
                    // accepts only 0x41.
                    if (it.code == 0x41 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 0x51) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0210,
                DeviceType.Y0210,
                DeviceType.Y0410,
                DeviceType.Y0420 -> {
                    // If this family returns 0x0B, it is not matched here and ends as
                    // operation_failed.
                    if (it.code == 0x41) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    if (it.code == 0x51) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.Y0110,
                DeviceType.Y0310,
                DeviceType.Y0510,
                DeviceType.Y0910,
                DeviceType.BA530,
                DeviceType.BA531,
                DeviceType.BA540 -> {
                    // 0x0B means unsupported for these devices only.
                    if (it.code == 0x0B) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    // 0x0F is the sole special code for B0110.
                    if (it.code == 0x0F) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }
            // Every mismatch that reaches this point throws, so the method never returns a failing
            // payload.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
