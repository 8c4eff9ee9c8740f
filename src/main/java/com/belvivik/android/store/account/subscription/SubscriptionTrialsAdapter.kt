/*
 * Binds trial entries to list rows and switches which views are visible depending on whether the
 * entry has an end time. It also registers the start-trial view as a child click target, so taps
 * on it reach the adapter's item child click listener.
 */
package com.belvivik.android.store.account.subscription

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.TrialsChildBean

class SubscriptionTrialsAdapter :
    BaseQuickAdapter<TrialsChildBean, BaseViewHolder>(LayoutResources.item_subscription_trials) {
    override fun convert(helper: BaseViewHolder, item: TrialsChildBean?) {
        item ?: return
        // When end is above zero, the in-trial label and time view are hidden and the start-trial
        // view is shown. The time text is still filled with the end date, converted from seconds
        // to milliseconds.
        if (item.end > 0) {
            helper.setGone(ViewIds.inTrialTv, true)
            helper.setGone(ViewIds.timeTv, true)
            helper.setGone(ViewIds.startTrialTv, false)
            helper.setText(
                ViewIds.timeTv,
                "Ends ${TimeUtils.millis2String(item.end * 1000, "yyyy/MM/dd")}"
            )
        } else {
            // When end is zero or negative, the in-trial label and time view are shown and the
            // start-trial view is hidden. The time text is cleared so a recycled row does not keep
            // another entry's date.
            helper.setGone(ViewIds.inTrialTv, false)
            helper.setGone(ViewIds.timeTv, false)
            helper.setGone(ViewIds.startTrialTv, true)
            helper.setText(
                ViewIds.timeTv,
                ""
            )
        }

        helper.addOnClickListener(ViewIds.startTrialTv)
        helper.setText(ViewIds.deviceNameTv, item.name)
    }
}
