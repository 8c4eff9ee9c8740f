/*
 * Checks a decoded delete-face result. A payload with code equal to expectedCode is returned
 * unchanged, and any mismatch always throws. deviceType decides which codes map to
 * device_not_online or operation_not_supported, and the rest map to operation_failed. As a
 * function-type implementation, it consumes the P2PResponsePayload<Unit> that the AsPayload
 * converters emit.
 */
package com.belvivik.android.store.network.p2p

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.UnsupportedCommandException

/** 删除人脸 命令结果判断异常 */
class P2PSessionDelFacialDataCheckError(
        /** 期望返回的code错误码 */
        private val expectedCode: Int,
        private val deviceType: DeviceType
) : ((P2PResponsePayload<Unit>) -> P2PResponsePayload<Unit>) {
    /**
     * The expected code is checked first, so a code equal to expectedCode passes even when a
     * device branch lists it.
     */
    override fun invoke(it: P2PResponsePayload<Unit>): P2PResponsePayload<Unit> =
            if (it.code != expectedCode) {
                // 按设备类型把错误码转换为对应异常，其余情况统一为操作失败
                if (deviceType == DeviceType.W0001) {
                    // Only W0001 treats 1008 as offline; other device types report it as
                    // operation_failed.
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
                    // Example: Y0210 with code 81 and expectedCode 0 throws
                    // UnsupportedCommandException with operation_not_supported.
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
                    // 11 is the single mapped code here and means unsupported; 65 and 81 are not
                    // special for this group.
                    if (it.code == 11) {
                        throw UnsupportedCommandException(
                                it.code,
                                StringUtils.getString(StringResources.operation_not_supported))
                    }
                } else if (deviceType == DeviceType.B0110) {
                    // A device type named in no branch reaches the generic failure directly.
                    if (it.code == 15) {
                        throw P2PException(
                                it.code,
                                StringUtils.getString(StringResources.device_not_online))
                    }
                }
                // Hit whenever no branch threw; for example, B0110 with code 65 ends as
                // operation_failed.
                throw P2PException(
                        it.code,
                        StringUtils.getString(StringResources.operation_failed))
            } else {
                it
            }
}
