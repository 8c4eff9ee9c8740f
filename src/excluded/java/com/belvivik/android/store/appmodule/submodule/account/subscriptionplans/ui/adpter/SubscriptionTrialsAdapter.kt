/*
 * Binds trial rows in one of two display states chosen by end, and forwards taps on the start
 * button to the adapter's child-click listener.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.TrialsChildBean
import res.R

class SubscriptionTrialsAdapter : BaseQuickAdapter<TrialsChildBean, BaseViewHolder>(R.layout.item_subscription_trials) {
    override fun convert(helper: BaseViewHolder, bean: TrialsChildBean?) {
        bean ?: return
        // end is a seconds timestamp; any positive value takes this branch and fills in the end
        // date, while 0 or a negative value takes the else branch.
        if (bean.end > 0) {
            // Both branches pass opposite flags to the same three views, so inTrialTv and timeTv
            // always share one state and startTrialTv has the other.
            helper.setGone(R.id.inTrialTv, true)
            helper.setGone(R.id.timeTv, true)
            helper.setGone(R.id.startTrialTv, false)
            helper.setText(R.id.timeTv,"Ends ${TimeUtils.millis2String(bean.end * 1000, "yyyy/MM/dd")}")
        } else {
            helper.setGone(R.id.inTrialTv, false)
            helper.setGone(R.id.timeTv, false)
            helper.setGone(R.id.startTrialTv, true)
            // Clearing the text keeps a recycled row from showing an earlier row's end date.
            helper.setText(R.id.timeTv,"")
        }
        // The listener is registered on every bind, and taps reach any OnItemChildClickListener
        // set on this adapter.
        helper.addOnClickListener(R.id.startTrialTv)
        helper.setText(R.id.deviceNameTv, bean.name)
    }
}
