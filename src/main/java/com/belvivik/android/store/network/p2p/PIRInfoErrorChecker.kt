/*
 * Gatekeeps a decoded PIR info P2P response. If its code is not the expected one, the response is
 * rejected with an exception; otherwise it is handed back untouched. The exception is chosen from
 * a fixed table of device types and codes, with offline and unsupported-command cases singled out.
 * Every mismatch the table does not cover, including all device types that reach else, produces
 * the generic operation-failed P2PException.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * expectedCode is the success code for the request, and deviceType selects which failure codes are
 * recognized.
 */
class PIRInfoErrorChecker(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<PIRInfo>) -> P2PResponsePayload<PIRInfo> {

    override operator fun invoke(it: P2PResponsePayload<PIRInfo>): P2PResponsePayload<PIRInfo> {
        // Example: a Y0210 with code 81 throws UnsupportedCommandException, but code 1008 from it
        // throws operation-failed, since only W0001 treats 1008 as offline.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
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

                DeviceType.Y0110, DeviceType.Y0510, DeviceType.Y0310, DeviceType.Y0910, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                DeviceType.B0210, DeviceType.Y0210, DeviceType.Y0410, DeviceType.Y0420 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }

                else -> {}
            }

            // Generic fallback (if none of the above conditions match)
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))

        }

        // The same instance is returned, not a copy.
        return it
    }

}
