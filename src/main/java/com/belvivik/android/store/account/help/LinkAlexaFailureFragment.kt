/*
 * Shows the screen for a failed Alexa link. onCreateView inflates the binding, initViews sets the
 * title, and initListeners makes the agree button close the host activity.
 */
package com.belvivik.android.store.account.help

import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Bundle
import android.view.View
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import app.ui.binding.LinkAlexaFailureBinding

class LinkAlexaFailureFragment: BaseFragment() {
    /**
     * Lateinit, so it must be set in onCreateView before initListeners touches it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mbinding: LinkAlexaFailureBinding

    companion object {
        const val TAG = "LinkAlexaFailureFragment"

        fun newInstance(): LinkAlexaFailureFragment {
            return LinkAlexaFailureFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        groupParent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mbinding = LinkAlexaFailureBinding.inflate(layoutInflater, groupParent, false)
        return mbinding.root
    }

    override fun initListeners() {
        mbinding.agreeButton.setOnClickListener {
            // If the fragment is no longer attached, activity is null and the click does nothing.
            activity?.finish()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.link_alexa_failure_title))
    }
}
