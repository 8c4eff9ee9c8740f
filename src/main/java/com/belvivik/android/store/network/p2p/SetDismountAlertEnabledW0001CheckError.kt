/*
 * Applies the same code-to-exception rules as the Unit-typed check, but to responses whose data is
 * a ToggleSettingResult, so the returned payload still carries that typed result. A matching code
 * passes the payload through untouched. Any mismatch throws, and the device type decides whether
 * the message is device not online, operation not supported or operation failed.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException
import kotlin.jvm.internal.Lambda

class SetDismountAlertEnabledW0001CheckError(
    private val expectedCode: Int, private val deviceType: DeviceType
) : Lambda<P2PResponsePayload<ToggleSettingResult>>(1),
    Function1<P2PResponsePayload<ToggleSettingResult>, P2PResponsePayload<ToggleSettingResult>> {

    override fun invoke(it: P2PResponsePayload<ToggleSettingResult>): P2PResponsePayload<ToggleSettingResult> {
        // Only a mismatch reaches the device mapping, and nothing on this path returns normally.
        if (it.code != expectedCode) {
            when (deviceType) {
                DeviceType.W0001 -> {
                    // W0001 is the only device type here that treats 1008 as offline; the B0210
                    // group sends 1008 to the generic operation_failed at the end.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // This group maps only code 11, and only to unsupported; codes 65 or 81 from these
                // devices give operation_failed.
                DeviceType.BA530, DeviceType.BA531, DeviceType.BA540, DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code, StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                // B0110 maps code 15 to device_not_online and has no unsupported case.
                DeviceType.B0110 -> {
                    if (it.code == 15) {
                        throw P2PException(it.code, StringUtils.getString(StringResources.device_not_online))
                    }
                }
                else -> {
                }
            }
            // Catch-all for mapped device types with an unlisted code and for every device type in
            // the empty else branch.
            throw P2PException(it.code, StringUtils.getString(StringResources.operation_failed))
        }
        return it
    }
}
