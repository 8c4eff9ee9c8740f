/*
 * Binds each DeviceRecordSelectBean to a device row, showing its name, its avatar image and a
 * selection mark; a null item leaves the row as it was.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.DeviceRecordSelectBean
import res.R

class ChangeNumberOfDevicesAdapter : BaseQuickAdapter<DeviceRecordSelectBean, BaseViewHolder>(R.layout.item_change_number_of_devices) {

    override fun convert(helper: BaseViewHolder, bean: DeviceRecordSelectBean?) {
        bean ?: return
        helper.setText(R.id.deviceNameTv, bean.data.name)
        // The mark follows the view's selected state, taken from seletct, so changing a row means
        // updating the bean and rebinding it.
        helper.getView<View>(R.id.checkbox).isSelected = bean.seletct

        helper.setImageResource(R.id.deviceAvatarIv,bean.imgRes)
    }
}
