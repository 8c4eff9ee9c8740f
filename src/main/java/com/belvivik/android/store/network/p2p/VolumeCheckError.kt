/*
 * Validates a parsed P2P response payload by its result code. A matching code returns the payload
 * as is, and any other code raises an exception. The deviceType chooses which codes become a
 * device_not_online P2PException or an UnsupportedCommandException. All other mismatches become a
 * P2PException with operation_failed. Because the class is a function type, it can be composed
 * after a parser that yields P2PResponsePayload<Unit>.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

class VolumeCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> {
        // Example: for a Y0410 device, code 65 throws device_not_online and code 81 throws
        // UnsupportedCommandException. Code 1008 is mapped only for W0001, so here it reaches
        // operation_failed.
        if (it.code != expectedCode) {

            when (deviceType) {
                DeviceType.W0001 -> {
                    //离线
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    //不支持
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    //离线
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                    //不支持
                    if (it.code == 81) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                // For these device types, code 11 is the only mapped code.
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    //不支持
                    if (it.code == 11) {
                        throw UnsupportedCommandException(it.code, StringUtils.getString(StringResources.operation_not_supported))
                    }
                }
                DeviceType.B0110 -> {
                    //离线
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {}
            }

            // Any unmapped mismatch ends here, so a code other than expectedCode never returns
            // normally.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
