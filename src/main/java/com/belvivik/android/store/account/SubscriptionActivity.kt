/*
 * Hosts a single NewPaymentSubscriptionFragment in the base layout's content frame. onCreate sets
 * the layout and then calls initContent, which reuses the fragment found under its class-name tag
 * or creates a new one, and hands it to FragmentNavigator.replaceFragment.
 */
package com.belvivik.android.store.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.subscription.NewPaymentSubscriptionFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator

class SubscriptionActivity : BaseActivity() {

    private fun initContent() {
        // Looking up by tag reuses the instance that the fragment manager restored after
        // recreation, instead of building a second one.
        val fragment = supportFragmentManager.findFragmentByTag(
            NewPaymentSubscriptionFragment::class.java.simpleName
        )
        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            fragment as NewPaymentSubscriptionFragment? ?: NewPaymentSubscriptionFragment.create(),
            ViewIds.contentFrame,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
    }

    companion object {
        // The name most callers use
        fun start(context: Context?) = launch(context)

        /**
         * A null context makes this a no-op; otherwise it starts the activity with no extras.
         */
        fun launch(context: Context?) {
            if (context != null) {
                val intent = Intent(context, SubscriptionActivity::class.java)
                context.startActivity(intent)
            }
        }

    }
}
