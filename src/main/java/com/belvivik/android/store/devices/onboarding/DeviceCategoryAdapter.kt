/*
 * Binds a list of DeviceCategory items into recycler rows using the front device-type layout. Each
 * row gets its name text and avatar image straight from the item's deviceName and drawable fields.
 */
package com.belvivik.android.store.devices.onboarding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class DeviceCategoryAdapter(data: List<DeviceCategory>) :
        BaseQuickAdapter<DeviceCategory, BaseViewHolder>(
                LayoutResources.recycler_item_device_type_front,
                data
        ) {
    override fun convert(helper: BaseViewHolder, item: DeviceCategory) {
        helper.setText(ViewIds.tv_deviceName, item.deviceName)
        helper.setImageResource(ViewIds.iv_deviceAvatar, item.drawable)
    }
}
