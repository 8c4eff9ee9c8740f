/*
 * Hosts the front onboarding fragment in the base layout's content frame. launch is the entry
 * point. onCreate sets the layout before calling initContent, so the target frame already exists
 * when the fragment is placed.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import fd.R
import fe.FragmentNavigator

class OnBoardingActivity : BaseActivity() {

    private fun initContent() {
        // Looking up a fragment by its class's simple name lets a restored instance be reused
        // after recreation instead of building a new one.
        val existFragment = supportFragmentManager.findFragmentByTag(OnBoardingFragmentFront::class.java.simpleName)
        val visitorFragment = (existFragment as? OnBoardingFragmentFront) ?: OnBoardingFragmentFront()
        FragmentNavigator.replace(supportFragmentManager, visitorFragment, R.id.contentFrame, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
    }

    companion object {
        fun launch(context: Context?) {
            context?.run { startActivity(Intent(context, OnBoardingActivity::class.java)) }
        }
    }
}
