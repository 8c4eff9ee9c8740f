/*
 * Hosts a single HelpCenterFragment in the base layout's content frame.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.appmodule.submodule.account.help.HelpCenterFragment
import com.belvivik.android.store.base.BaseActivity
import helpers.FragmentNavigator
import res.R

class HelpCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
    }

    private fun initContent() {
        // Looking the fragment up by its class name first reuses an instance the fragment manager
        // already holds, such as one restored after recreation, instead of adding a second copy.
        val fragment =
            supportFragmentManager.findFragmentByTag(HelpCenterFragment::class.java.simpleName) as HelpCenterFragment?
                ?: HelpCenterFragment.newInstance()
        // The fragment is shown without a back-stack entry.
        FragmentNavigator.showFragment(
            fragmentManager = supportFragmentManager,
            fragment = fragment,
            container = R.id.contentFrame,
            addToBackStack = false
        )
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, HelpCenterActivity::class.java))
        }
    }
}
