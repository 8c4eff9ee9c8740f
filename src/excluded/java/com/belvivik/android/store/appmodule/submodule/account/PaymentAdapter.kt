/*
 * Binds each PaymentInfo row to its name, its end title and an expires or expired label. The
 * remove button is shown only for rows that have a subscription id.
 */
package com.belvivik.android.store.appmodule.submodule.account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.other.util.StringResolver
import res.R

class PaymentAdapter : BaseQuickAdapter<PaymentInfo, BaseViewHolder>(R.layout.recycler_item_payment_subscrip) {
    override fun convert(helper: BaseViewHolder, info: PaymentInfo?) {
        if (info == null) {
            return
        }
        if (info.subscriptionId == null) {
            helper.setVisible(R.id.removeBtn, false)
        } else {
            helper.setVisible(R.id.removeBtn, true)
        }
        // Registers removeBtn with the adapter's child-click callback, even for rows where it is
        // hidden.
        helper.addOnClickListener(R.id.removeBtn)
        helper.setText(R.id.title, info.name)
        helper.setText(R.id.subTitle2, info.subscriptionEndTitle())
        // subscriptionEnd is multiplied by 1000 to compare it with milliseconds, so 60 becomes
        // 60000. An end equal to the current time counts as expired.
        if (info.subscriptionEnd * 1000 > System.currentTimeMillis()) {
            helper.setText(R.id.subTitle, StringResolver.getString(R.string.subscription_plans_expires))
        } else {
            helper.setText(R.id.subTitle, StringResolver.getString(R.string.subscription_plans_expired))
        }

    }
}
