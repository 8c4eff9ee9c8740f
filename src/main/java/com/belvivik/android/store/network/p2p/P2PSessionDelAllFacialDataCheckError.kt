/*
 * Checks a decoded delete-all-faces result. A code equal to expectedCode returns the same payload,
 * and every other code ends in a thrown exception. deviceType selects which codes get a specific
 * message, and anything unmapped becomes operation_failed. The class implements the function type,
 * so it takes the P2PResponsePayload<Unit> produced by the AsPayload converters.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/** 删除全部人脸 命令结果判断异常 */
class P2PSessionDelAllFacialDataCheckError(
        /** 期望返回的code错误码 */
        private val expectedCode: Int,
        private val deviceType: DeviceType
) : ((P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit>) {
    /**
     * The match against expectedCode is tested before any device branch, so an expected code is
     * never turned into an error.
     */
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> =
            if (it.code != expectedCode) {
                // 按设备类型把错误码转换为对应异常，其余情况统一为操作失败
                if (deviceType == DeviceType.W0001) {
                    // 1008 counts as device_not_online only for W0001; elsewhere it falls through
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
                    // Example: Y0410 with code 65 and expectedCode 0 throws P2PException carrying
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
                    // In this group only 11 is mapped, as unsupported; codes 65 and 81 reach the
                    // generic failure instead.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.B0110) {
                    // Device types outside every branch go directly to the generic failure below.
                    if (it.code == 15) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    }
                }
                // Runs whenever no branch threw; for example, BA530 with code 81 ends as
                // operation_failed.
                throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.operation_failed))
            } else {
                it
            }
}
