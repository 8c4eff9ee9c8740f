/*
 * Hosts one PowerManageFragment, built from the "SN" and "kind" intent extras that start() puts
 * in. If a fragment under the class's simple name is already added, as after re-creation, it is
 * left alone. A fragment that is found but not added is reused; if none is found, a new one is
 * created, and either one is then placed into contentFrame.
 */
package com.belvivik.android.store.devices.settings.power

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator

class PowerManageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base,true)
        initContent()
    }

    private fun initContent() {
        var fragment=supportFragmentManager.findFragmentByTag(PowerManageFragment::class.java.simpleName)
        if (fragment!=null&&fragment.isAdded){
            return
        }
        if (fragment==null){
            val sn=intent.getStringExtra("SN")?:""
            // A missing "kind" extra becomes 1, the same default that start() uses.
            val kind=intent.getIntExtra("kind",1)
            fragment=PowerManageFragment.newInstance(sn,kind)
        }
        FragmentNavigator.replaceFragment(
            supportFragmentManager, fragment as PowerManageFragment,
            ViewIds.contentFrame,false
        )
    }

    companion object {
        fun start(context: Context?, sn:String, kind:Int=1){
            // With a null context there is nothing to start from, so the call does nothing.
            if (context==null) return
            Intent(context,PowerManageActivity::class.java).apply {
                putExtra("SN",sn)
                putExtra("kind",kind)
            }.run {
                context?.startActivity(this)
            }
        }
    }

}
