/*
 * Hosts the subscription plan screen: the base layout is set, and a NewPaymentSubscriptionFragment
 * is shown in its contentFrame.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.R
import com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.NewPaymentSubscriptionFragment
import com.belvivik.android.store.base.BaseActivity
import util.FragmentNavigator

class SubscriptionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)

        initContent()
    }

    private fun initContent() {
        // After recreation the fragment manager may already hold the fragment under its class-name
        // tag, and in that case it is reused rather than creating a second instance.
        val fragment = supportFragmentManager.findFragmentByTag(NewPaymentSubscriptionFragment::class.java.simpleName) as NewPaymentSubscriptionFragment?
            ?: NewPaymentSubscriptionFragment.newInstance()
        FragmentNavigator.show(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes start a silent no-op.
            if (context == null) return
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
    }
}
