/*
 * Hosts a fragment chosen at runtime by its class name. The caller puts a fully qualified class
 * name under KEY_FRAGMENT_CLASS and an optional Bundle under KEY_ARGUMENTS. onCreate resolves that
 * name to a Fragment subclass. On first creation it hands the class, the arguments bundle and the
 * class's simple name to the transaction for content_frame.
 */
package com.belvivik.android.store.appmodule.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import ae.ErrorReporter
import com.belvivik.android.store.base.BaseActivity
import pd.DeviceSettingsBinding
import fd.IdRes

class FragmentContainerActivity : BaseActivity() {

    private var binding: DeviceSettingsBinding? = null

    companion object {
        const val KEY_FRAGMENT_CLASS = "fragment_class"
        const val KEY_ARGUMENTS = "arguments"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceSettingsBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view, true)
        // With no class name the layout is shown empty and nothing is reported.
        val fragmentClassName = intent.getStringExtra(KEY_FRAGMENT_CLASS) ?: return
        val fragmentClass = try {
            // An unknown class or a non-Fragment class throws here. Either one is reported and
            // ends onCreate.
            Class.forName(fragmentClassName).asSubclass(Fragment::class.java)
        }catch (e: Exception) {
            ErrorReporter.report("FragmentContainerActivity", e)
            e.printStackTrace()
            return
        }
        // On recreation the fragment manager restores the earlier fragment, so a second
        // transaction is not issued.
        if (savedInstanceState != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.d(IdRes.content_frame, fragmentClass, arguments, fragmentClass.simpleName)
        transaction.j()
    }

    val arguments: Bundle?
        get() = intent.getBundleExtra(KEY_ARGUMENTS)
}
