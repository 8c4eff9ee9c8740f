/*
 * Binds each PaymentInfo to one subscription row showing its name, end title and an expires or
 * expired label. The remove button appears only for entries that have a subscription id. Its
 * clicks are passed to the adapter's child click listener.
 */
package com.belvivik.android.store.account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.PaymentInfo

class PaymentAdapter :
    BaseQuickAdapter<PaymentInfo, BaseViewHolder>(LayoutResources.recycler_item_payment_subscrip) {
    override fun convert(helper: BaseViewHolder, info: PaymentInfo?) {
        // A null item leaves the recycled row showing whatever it held before.
        info ?: return


        //设置remove visible
        if(info.subscriptionId == null){
            helper.setVisible(ViewIds.removeBtn, false)
        }else{
            helper.setVisible(ViewIds.removeBtn, true)
        }
        // Set remove button click listener
        helper.addOnClickListener(ViewIds.removeBtn)
        helper.setText(ViewIds.title, info.name)
        helper.setText(ViewIds.subTitle2, info.subscriptionEndTitle())
        // subscriptionEnd is multiplied by 1000 to compare with milliseconds, e.g. 100 becomes
        // 100000 ms; an end equal to the current time counts as expired.
        if (info.subscriptionEnd * 1000 > System.currentTimeMillis()) {
            helper.setText(ViewIds.subTitle, StringResources.subscription_plans_expires)
        } else {
            helper.setText(ViewIds.subTitle, StringResources.subscription_plans_expired)
        }
    }
}
