/*
 * Binds each cloud storage entry to a list row that shows its name and its period as two
 * yyyy/MM/dd dates joined by a dash. A null item leaves the row untouched.
 */
package com.belvivik.android.store.account.subscription

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.CloudStorageBean

class SubscriptionCloudStorageAdapter :
    BaseQuickAdapter<CloudStorageBean, BaseViewHolder>(LayoutResources.item_subscription_cloud_storge) {
    override fun convert(helper: BaseViewHolder, item: CloudStorageBean?) {
        item ?: return
        helper.setText(ViewIds.deviceNameTv, item.name)
        // start and end are treated as seconds and multiplied by 1000 because TimeUtils expects
        // milliseconds; for example, 86400 becomes 86400000 ms.
        helper.setText(
            ViewIds.timeTv,
            "${TimeUtils.millis2String(item.start * 1000, "yyyy/MM/dd")} " +
                    "- ${TimeUtils.millis2String(item.end * 1000, "yyyy/MM/dd")}"
        )
    }
}
