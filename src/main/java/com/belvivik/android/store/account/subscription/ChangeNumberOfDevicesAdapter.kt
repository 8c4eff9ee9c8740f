/*
 * Binds each DeviceRecordSelectBean to a row: device name, avatar from imgRes, and a checkbox
 * whose selected state mirrors seletct. The fragment flips seletct and calls notifyItemChanged to
 * redraw.
 */
package com.belvivik.android.store.account.subscription

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.DeviceRecordSelectBean

class ChangeNumberOfDevicesAdapter :
    BaseQuickAdapter<DeviceRecordSelectBean, BaseViewHolder>(R.layout.item_change_number_of_devices) {
    override fun convert(helper: BaseViewHolder, bean: DeviceRecordSelectBean?) {
        // A null bean leaves the recycled row showing its previous content.
        if (bean == null) {
            return
        }

        helper.setText(R.id.deviceNameTv, bean.data.name)
        helper.getView<View>(R.id.checkbox).isSelected = bean.seletct
        helper.setImageResource(R.id.deviceAvatarIv, bean.imgRes)
    }
}
