/*
 * Builds one selectable row per device record, in input order, pairing each record with whether
 * its serial number is already selected and with a local icon chosen from its device type.
 */
package com.belvivik.android.store.account.subscription

import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.base.DisposableViewModel
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceRecordBean
import com.belvivik.android.store.model.bean.DeviceRecordSelectBean
import com.belvivik.android.store.model.bean.getDeviceType

class DeviceRecordSelector : DisposableViewModel() {

    fun buildSelectList(
        recordList: List<DeviceRecordBean>,
        selectedList: List<String>,
    ): List<DeviceRecordSelectBean> {
        return recordList.map { bean ->
            val selected = selectedList.any { it == bean.sn }
            val deviceType = bean.getDeviceType()

            // Get local icon based on device type
            val iconRes = when (deviceType) {
                DeviceType.W0001 -> DrawableIds.ic_on_boarding_doorbell
                DeviceType.Y0110 -> DrawableIds.ic_on_boarding_y0110
                DeviceType.Y0210 -> DrawableIds.ic_on_boarding_y0210
                DeviceType.Y0310 -> DrawableIds.ic_on_boarding_y0310
                // Some models share artwork: Y0410 and Y0420 use one icon, and BA530 and BA531 use
                // another. Any type not listed falls through to the doorbell icon, the same one
                // W0001 uses.
                DeviceType.Y0410, DeviceType.Y0420 -> DrawableIds.ic_on_boarding_y0410
                DeviceType.Y0510 -> DrawableIds.ic_on_boarding_y0510
                DeviceType.Y0910 -> DrawableIds.ic_on_boarding_y0910
                DeviceType.BA530, DeviceType.BA531 -> DrawableIds.ic_on_boarding_ba530
                DeviceType.BA540 -> DrawableIds.ic_on_boarding_ba540
                DeviceType.B0210 -> DrawableIds.ic_on_boarding_chime
                else -> DrawableIds.ic_on_boarding_doorbell
            }

            DeviceRecordSelectBean(
                data = bean,
                seletct = selected,
                imgRes = iconRes,
            )
        }
    }
}
