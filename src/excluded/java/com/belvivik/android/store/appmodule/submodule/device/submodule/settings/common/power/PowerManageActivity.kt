/*
 * Hosts PowerManageFragment in the base layout's content frame, passing it the SN and kind values
 * carried in the launch Intent, and offers launch to build that Intent.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import navigation.FragmentNavigator
import res.IdRes
import res.LayoutRes

class PowerManageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        initContent()
    }

    private fun initContent() {
        // After recreation, the fragment manager may already hold the fragment under this tag; it
        // is reused so it is not added twice.
        var fragment = supportFragmentManager.findFragmentByTag(PowerManageFragment::class.java.simpleName)
        if (fragment == null || !fragment.isAdded) {
            if (fragment == null)
                // A missing SN becomes an empty string and a missing kind becomes 1.
                fragment = PowerManageFragment.newInstance(intent.getStringExtra("SN") ?: "",   intent.getIntExtra("kind", 1))
            FragmentNavigator.replaceFragment(supportFragmentManager, fragment as PowerManageFragment, IdRes.contentFrame, false)
        }
    }

    companion object {
        fun launch(context: Context?, sn: String, kind: Int = 1) {
            val intent = Intent(context, PowerManageActivity::class.java)
            intent.putExtra("SN", sn)
            intent.putExtra("kind", kind)
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }
}
