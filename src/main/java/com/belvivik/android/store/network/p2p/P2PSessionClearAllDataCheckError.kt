/*
 * Checks a decoded clear-all-data result. A payload whose code equals expectedCode is returned
 * unchanged, and any other code always ends in a thrown exception. deviceType picks which codes
 * get a specific message, and unmapped codes fall back to operation_failed. Because the class
 * implements the function type, it accepts the P2PResponsePayload<Unit> that the AsPayload
 * converters return.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/** 清除全部数据 命令结果判断异常 */
class P2PSessionClearAllDataCheckError(
        /** 期望返回的code错误码 */
        private val expectedCode: Int,
        private val deviceType: DeviceType
) : ((P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit>) {
    /**
     * The expected-code test runs first, so a code equal to expectedCode passes even if a device
     * branch below would map it.
     */
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> =
            if (it.code != expectedCode) {
                // 按设备类型把错误码转换为对应异常，其余情况统一为操作失败
                if (deviceType == DeviceType.W0001) {
                    // Only W0001 maps 1008 to device_not_online; the other groups let 1008 fall
                    // through to operation_failed.
                    if (it.code == 65 || it.code == 1008) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.B0210
                        || deviceType == DeviceType.Y0410
                        || deviceType == DeviceType.Y0420
                        || deviceType == DeviceType.Y0210) {
                    // Example: B0210 with code 81 and expectedCode 0 throws
                    // UnsupportedCommandException carrying operation_not_supported.
                    if (it.code == 65) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    } else if (it.code == 81) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.Y0310
                        || deviceType == DeviceType.Y0510
                        || deviceType == DeviceType.Y0110
                        || deviceType == DeviceType.Y0910
                        || deviceType == DeviceType.BA530
                        || deviceType == DeviceType.BA531
                        || deviceType == DeviceType.BA540
                ) {
                    // For this group 11 is the only specific code, and it means unsupported; 65
                    // and 81 get no special handling here.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.B0110) {
                    // Device types named in no branch skip straight to the generic failure below.
                    if (it.code == 15) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    }
                }


                // Reached whenever no branch threw; for example, Y0310 with code 65 ends here as
                // operation_failed.
                throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.operation_failed))
            } else {
                it
            }
}
