/*
 * Hosts a fragment chosen by class name from the launching intent and passes it the intent's
 * arguments bundle. onCreate resolves the class and, on a fresh start, adds an instance to
 * content_frame tagged with its simple name; on recreation the fragment manager restores the
 * existing fragment instead.
 */
package com.belvivik.android.store.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class FragmentContainerActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_fragment_container,true)
        // Without a class name, or when the name is not a Fragment subclass (the error is logged),
        // the activity stays open with an empty container.
        val className = intent.getStringExtra(KEY_FRAGMENT_CLASS) ?: return
        val clazz = try {
            Class.forName(className).asSubclass(Fragment::class.java)
        } catch (e: Exception) {
            LogUtils.eTag(TAG, ThrowableUtils.getFullStackTrace(e))
            return
        }
        // Skipping the add after recreation avoids a second copy on top of the fragment the
        // manager restores.
        if (savedInstanceState != null) return
        val tx = supportFragmentManager.beginTransaction()
        tx.add(ViewIds.content_frame, clazz, getArguments(), clazz.simpleName)
        tx.commit()
    }

    fun getArguments(): Bundle? {
        return intent.getBundleExtra(KEY_ARGUMENTS)
    }

    companion object {
        const val TAG = "FragmentContainerActivity"
        const val KEY_FRAGMENT_CLASS = "fragment_class"
        const val KEY_ARGUMENTS = "arguments"
    }

}
