/*
 * Checks a decoded delete-video result. A code matching expectedCode returns the same payload, and
 * every other code ends in an exception. deviceType chooses which codes receive a specific
 * message, and unmapped codes fall back to operation_failed. The class implements the function
 * type, so it accepts the P2PResponsePayload<Unit> the AsPayload converters return.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/** 删除视频 命令结果判断异常 */
class P2PSessionDeleteVideoCheckError(
        /** 期望返回的code错误码 */
        private val expectedCode: Int,
        private val deviceType: DeviceType
) : ((P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit>) {
    /**
     * The equality test with expectedCode precedes all device branches, so an expected code never
     * reaches them.
     */
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> =
            if (it.code != expectedCode) {
                // 按设备类型把错误码转换为对应异常，其余情况统一为操作失败
                if (deviceType == DeviceType.W0001) {
                    // 1008 is mapped to device_not_online only for W0001; the other groups send it
                    // to operation_failed.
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
                    // Example: Y0420 with code 65 and expectedCode 0 throws P2PException carrying
                    // device_not_online.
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
                    // For this group only 11 is mapped, as unsupported; 65 and 81 fall through to
                    // the generic failure.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.B0110) {
                    // Any device type absent from every branch goes straight to the generic
                    // failure.
                    if (it.code == 15) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    }
                }
                // Reached when no branch threw; for example, Y0910 with code 15 ends as
                // operation_failed.
                throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.operation_failed))
            } else {
                it
            }
}
