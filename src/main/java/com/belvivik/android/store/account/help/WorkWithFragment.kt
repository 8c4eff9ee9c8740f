/*
 * Lists the services the user can connect with. Alexa opens LinkAlexaActivity, while Google Home
 * and IFTTT open help pages in WebViewActivity. Their URLs come from system properties with
 * built-in defaults. Unlike the other help fragments, the listeners are wired in setupListener,
 * called directly from onCreateView.
 */
package com.belvivik.android.store.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import app.ui.binding.WorkWithBinding

class WorkWithFragment : BaseFragment() {
    private lateinit var mBinding: WorkWithBinding

    companion object {
        const val TAG = "WorkWithFragment"
    }

    override fun initViews() {
        setTitle(getString(StringResources.work_with_title))
    }

    /**
     * Must run only after mBinding is inflated, because every statement here reads the binding.
     */
    private fun setupListener() {
        mBinding.alexaItem.setOnClickListener {
            LinkAlexaActivity.start(context)
        }

        mBinding.googleHomeItem.setOnClickListener {
            // The property is read on each tap, so a change to help.google.home.url takes effect
            // on the next click.
            WebViewActivity.start(
                context,
                System.getProperty("help.google.home.url", "https://support.acme.example/hc/en-us/articles/4412319832857-Get-your-Acme-devices-to-work-with-Google"),
                getString(StringResources.work_with_google_home)
            )
        }

        mBinding.iftttItem.setOnClickListener {
            WebViewActivity.start(
                context,
                System.getProperty("help.ifttt.url", "https://support.acme.example/hc/en-us/articles/12818675353625-What-is-IFTTT-and-how-do-I-use-it-with-my-Acme-device-"),
                getString(StringResources.work_with_ifttt)
            )
        }

        mBinding.headBar.backButton.setOnClickListener {
            // Delegates to the host activity's back handling; it does nothing if the fragment is
            // detached.
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        groupParent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = WorkWithBinding.inflate(layoutInflater, groupParent, false)
        // Runs here, right after inflation, so the listeners exist as soon as the view is
        // returned.
        setupListener()
        return mBinding.root
    }
}
