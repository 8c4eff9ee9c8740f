/*
 * Does the same binding as OnBoardingAdapter, name to text and imageRes to the avatar, but
 * inflates the front layout variant. A null item sets no image, so a recycled row keeps its
 * previous one.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import fd.R

class OnBoardingAdapterFront(data: List<DeviceType>) :
    BaseQuickAdapter<DeviceType, BaseViewHolder>(
        R.layout.recycler_item_device_type_front,
        data,
    ) {
    override fun convert(helper: BaseViewHolder, item: DeviceType?) {
        helper.setText(R.id.tv_deviceName, item?.name())
        item?.let { helper.setImageResource(R.id.iv_deviceAvatar, it.imageRes()) }
    }
}
