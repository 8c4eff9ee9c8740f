/*
 * Hosts the onboarding flow in the base activity layout and shows SelectDeviceCategoryFragment as
 * its first screen.
 */
package com.belvivik.android.store.devices.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator

class OnboardingActivity : BaseActivity() {
    companion object {
        /**
         * A null context is ignored and no activity is started.
         */
        fun start(ctx: Context?) {
            if (ctx != null) {
                val intent = Intent(ctx, OnboardingActivity::class.java)
                ctx.startActivity(intent)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
    }

    private fun initContent() {
        // Looks up an existing fragment tagged with the class's simple name and creates a new one
        // only when none is found.
        val fragment =
            supportFragmentManager.findFragmentByTag(SelectDeviceCategoryFragment::class.java.simpleName)
                    as SelectDeviceCategoryFragment? ?: SelectDeviceCategoryFragment()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

}
