/*
 * Hosts the help centre as a single fragment inside the shared base layout. launch starts the
 * activity from any non-null context and does nothing when given null. onCreate sets the layout
 * first and then calls initContent. initContent reuses a HelpCenterFragment found under its class
 * simple name as tag, or creates a new one, and places it into the content frame.
 */
package com.belvivik.android.store.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.help.HelpCenterFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator

class HelpCenterActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, HelpCenterActivity::class.java))
        }
    }

    private fun initContent() {
        // Looking up an existing instance by tag lets a fragment the manager already holds be
        // reused instead of building another.
        var contentFragment =
            supportFragmentManager.findFragmentByTag(HelpCenterFragment::class.java.simpleName) as HelpCenterFragment?
        if (contentFragment == null) {
            contentFragment = HelpCenterFragment.newInstance()
        }
        contentFragment.let {
            FragmentNavigator.replaceFragment(
                supportFragmentManager,
                it, ViewIds.contentFrame, false
            )
        }
    }

    /*
    ================================================================================

    Override

    ================================================================================
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initContent, because the fragment goes into the content
        // frame defined by this layout.
        setContentView(LayoutResources.activity_base, true)
        initContent()
    }

}
