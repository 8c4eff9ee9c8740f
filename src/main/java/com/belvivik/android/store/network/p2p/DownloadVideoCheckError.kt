/*
 * Checks the code of a decoded download reply whose data is a DownloadResult. If the code equals
 * the expected one, the same payload is returned so its data can be read further on. Otherwise it
 * always throws: the device type decides whether certain codes become UnsupportedCommandException
 * or an offline P2PException, and all remaining codes become an operation-failed P2PException. The
 * instance keeps only its two constructor values, so it can be reused across replies.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.DownloadResult
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/**
 * Acts as a function from P2PResponsePayload<DownloadResult> to the same type. expectedCode marks
 * success, and deviceType selects the code mapping used on failure.
 */
class DownloadVideoCheckError(
    private val expectedCode: Int,
    private val deviceType: DeviceType
) : (P2PResponsePayload<DownloadResult>) -> P2PResponsePayload<DownloadResult> {
    override fun invoke(it: P2PResponsePayload<DownloadResult>): P2PResponsePayload<DownloadResult> {
        if (it.code != expectedCode) {
            // Each branch throws only for the codes it lists. Anything else drops to the generic
            // failure after the when, so the same number can map differently per model. For
            // example, 65 means offline for Y0410 but is a generic failure for Y0110.
            when (deviceType) {
                DeviceType.Y0110, DeviceType.Y0910 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0210, DeviceType.Y0210 -> {
                    if (it.code == 65) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.W0001 -> {
                    // W0001 alone also treats 1008 as offline; 81 is then checked as unsupported.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.B0110 -> {
                    // For B0110, offline is signalled by 15, and no code maps to "not supported".
                    if (it.code == 15) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                }
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.Y0410, DeviceType.Y0420 -> {
                    if (it.code == 65) {
                        throw P2PException(
                            it.code,
                            StringUtils.getString(StringResources.device_not_online)
                        )
                    }
                    if (it.code == 81) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                DeviceType.BA540 -> {
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                            it.code,
                            StringUtils.getString(StringResources.operation_not_supported)
                        )
                    }
                }
                else -> {}
            }
            // This is the catch-all for mismatched codes. For example, with expectedCode 0, a
            // BA530 reply with code 65 is not in its branch and ends here with operation_failed.
            throw P2PException(
                it.code,
                StringUtils.getString(StringResources.operation_failed)
            )
        }
        // The payload is passed on untouched, including its DownloadResult data, only when the
        // code matched.
        return it
    }
}
