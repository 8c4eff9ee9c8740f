/*
 * Wraps FragmentManager transactions. replaceFragment builds, animates and commits a transaction,
 * and runs it at once while the app is in the foreground; addFragmentWithAnimation is its add
 * form. popBackStack undoes back stack entries, and setStatusBarColor colours an activity's status
 * bar.
 */
package com.belvivik.android.store.util

import android.app.Activity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.AnimationResIds

object FragmentNavigator {

    fun replaceFragment(
            fragmentManager: FragmentManager,
            fragment: Fragment,
            containerId: Int,
            isHaveAnimation: Boolean = true,
            tag: String? = null,
            isReplace: Boolean = true,
            commitAllowingStateLoss: Boolean = false,
            isNewLeftAnimation: Boolean = false
    ) {
        // Without a tag, the class's simple name serves as both the fragment tag and the back
        // stack entry name, which popBackStack can later target.
        val tagName = tag ?: fragment.javaClass.simpleName
        val transaction = fragmentManager.beginTransaction()

        if (isHaveAnimation) {
            // The order is enter, exit, pop enter, pop exit; isNewLeftAnimation swaps only the
            // exit animation.
            transaction.setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    if (isNewLeftAnimation) AnimationResIds.slide_fragment_left_out_new
                    else AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
            )
        }

        if (isReplace) {
            transaction.replace(containerId, fragment, tagName)
        } else {
            transaction.add(containerId, fragment, tagName)
        }

        // push the transaction into the fragments back stack, so we can have back press action as
        // well.
        if (isHaveAnimation) {
            // Only animated transactions go on the back stack, so with isHaveAnimation = false
            // back press has nothing to undo.
            transaction.addToBackStack(tagName)
        }

        if (commitAllowingStateLoss) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }

        // In the foreground the commit runs synchronously, so the fragment is attached when this
        // returns; otherwise it runs later.
        if (AppUtils.isAppForeground()) {
            fragmentManager.executePendingTransactions()
        }
    }

    /** Adds the fragment over the current one (animated, on the back stack). */
    fun addFragmentWithAnimation(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) =
            replaceFragment(fragmentManager, fragment, containerId, isReplace = false)

    fun popBackStack(fragmentManager: FragmentManager, name: String?) {
        name?.let {
            // Flag 0 pops every entry above the named one and keeps the named entry; a null name
            // pops only the top entry.
            fragmentManager.popBackStack(name, 0)
        } ?: kotlin.run {
            fragmentManager.popBackStack()
        }
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        // The translucent flags must be cleared and system bar backgrounds drawn for
        // statusBarColor to take effect.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

}
