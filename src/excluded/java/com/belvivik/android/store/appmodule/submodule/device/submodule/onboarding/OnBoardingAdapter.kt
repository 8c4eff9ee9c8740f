/*
 * Binds each DeviceType to a recycler_item_device_type row, putting its name in the text view and
 * its imageRes in the avatar.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import fd.R

class OnBoardingAdapter(data: List<DeviceType>) :
    BaseQuickAdapter<DeviceType, BaseViewHolder>(
        R.layout.recycler_item_device_type,
        data,
    ) {
    override fun convert(helper: BaseViewHolder, item: DeviceType?) {
        helper.setText(R.id.tv_deviceName, item?.name())
        // A null item gets null text, and the row keeps whatever image it last held.
        item?.let { helper.setImageResource(R.id.iv_deviceAvatar, it.imageRes()) }
    }
}
