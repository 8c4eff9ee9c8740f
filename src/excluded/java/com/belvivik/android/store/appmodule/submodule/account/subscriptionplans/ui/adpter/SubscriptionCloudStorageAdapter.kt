/*
 * Fills a cloud storage row with the plan name and its start–end range, both formatted as
 * year/month/day.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.CloudStorageBean
import res.R

class SubscriptionCloudStorageAdapter : BaseQuickAdapter<CloudStorageBean, BaseViewHolder>(R.layout.item_subscription_cloud_storge) {

    override fun convert(helper: BaseViewHolder, bean: CloudStorageBean?) {
        bean ?: return

        helper.setText(R.id.deviceNameTv,bean.name)
        // start and end are seconds and are multiplied by 1000 for millis2String, so a value of
        // 86400 is passed as 86400000 ms.
        helper.setText(R.id.timeTv, "${TimeUtils.millis2String(bean.start * 1000, "yyyy/MM/dd")} - ${TimeUtils.millis2String(bean.end * 1000, "yyyy/MM/dd")}")
    }
}
