/*
 * Acts as the pass-or-throw step for a decoded PIR delay-time reply. It compares the reply code
 * with expectedCode, returns the payload on a match, and otherwise raises an exception chosen by
 * device type and code. Recognized codes produce device_not_online or operation_not_supported
 * messages, and anything else produces operation_failed. Its function type matches the AsPayload
 * decoders' output, so it can run right after one of them on the same reply.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

internal class PIRDelayTimeCheckError(
    private val expectedCode: Int,
    val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {

        // With expectedCode 0 and a W0001 reply code of 1008, the check fails and the W0001 branch
        // throws P2PException with device_not_online.
        if (it.code != expectedCode) {

            //设备类型返回的码有可能不一致
            when (deviceType) {
                DeviceType.W0001 -> {
                    when (it.code) {
                        65, 1008 -> throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                        81 -> throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )

                    }
                }
                DeviceType.B0210,
                DeviceType.Y0410,
                DeviceType.Y0420,
                DeviceType.Y0210 -> {
                    when (it.code) {
                        65 -> throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                        81 -> throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // This seven-type group recognizes only code 11, which gives unsupported; for
                // example, a Y0310 reply with code 65 is reported as operation_failed.
                DeviceType.Y0310,
                DeviceType.Y0510,
                DeviceType.Y0110,
                DeviceType.Y0910,
                DeviceType.BA530,
                DeviceType.BA531,
                DeviceType.BA540 -> {
                    when (it.code) {
                        11 -> throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0110 -> {
                    when (it.code) {
                        15 -> throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }

                else -> {

                }
            }

            // This line throws for every mismatch not thrown above, so the method never returns a
            // payload whose code differs from expectedCode.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }

        return it
    }
}
