/*
 * Binds DeviceType values into recycler rows, showing a shortened device name and the type's logo
 * resource in each row.
 */
package com.belvivik.android.store.devices.onboarding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType

class DeviceTypeAdapter(data: List<DeviceType>) :
        BaseQuickAdapter<DeviceType, BaseViewHolder>(LayoutResources.recycler_item_device_type, data) {
    /**
     * drop(5) never throws: a name of five characters or fewer shows as an empty label.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceType) {
        // The label leaves out the brand, devName's first five characters.
        helper.setText(ViewIds.tv_deviceName, item.devName.drop(5))
        helper.setImageResource(ViewIds.iv_deviceAvatar, item.logoResId)
    }
}
