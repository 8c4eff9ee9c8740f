/*
 * Lists integration entries that each open a different screen. One starts LinkAlexaActivity. Two
 * open fixed support-article URLs in WebViewActivity, each with a false flag and a localized
 * title. The title bar's back button defers to the host activity.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.WebViewActivity
import databinding.WorkWithBinding
import res.StringRes

class WorkWithFragment : BaseFragment() {

    companion object{
        const val TAG = "WorkWithFragment"
    }

    private lateinit var mBinding: WorkWithBinding

    private fun setupListener() {
       mBinding.alexaItem.setOnClickListener {
           LinkAlexaActivity.start(context)
       }

       mBinding.googleHomeItem.setOnClickListener {
           WebViewActivity.start(context,
               "https://support.example/hc/en-us/articles/4412319832857-Get-your-Example-devices-to-work-with-Google",
               false,
               getString(StringRes.work_with_google_home))
       }

       mBinding.iftttItem.setOnClickListener {
           WebViewActivity.start(context,
               "https://support.example/hc/en-us/articles/12818675353625-What-is-IFTTT-and-how-do-I-use-it-with-my-Example-device-",
               false,
               getString(StringRes.work_with_ifttt))
       }

        // Calling onBackPressed runs the same handling as the system back button, including any
        // fragment back stack.
        mBinding.titleBar.backButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun initViews() {
        setTitle(getString(StringRes.work_with_title))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = WorkWithBinding.inflate(layoutInflater, container, false)
        // Listeners are attached here, right after inflation, because setupListener dereferences
        // the lateinit mBinding and would throw if called before it is assigned. initViews only
        // sets the title.
        setupListener()
        return mBinding.root
    }
}
