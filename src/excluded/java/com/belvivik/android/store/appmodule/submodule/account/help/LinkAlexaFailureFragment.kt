/*
 * Shows the Alexa linking failure screen, whose close button finishes the host activity. The
 * binding is lateinit and set in onCreateView, so initListeners must run only after the view is
 * created.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.FragmentLinkAlexaFailureBinding
import res.StringRes

class LinkAlexaFailureFragment : BaseFragment() {
    private lateinit var mbinding: FragmentLinkAlexaFailureBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater instead of the inflater parameter, and
        // not attached to the container.
        mbinding = FragmentLinkAlexaFailureBinding.inflate(
            layoutInflater,
            container,
            false
        )
        return mbinding.root
    }

    override fun initViews() {
        setTitle(getString(StringRes.link_alexa_failure_title))
    }

    override fun initListeners() {
        mbinding.closeButton.setOnClickListener {
            // Finishes the whole host activity, not just this fragment; nothing happens if the
            // fragment is detached.
            activity?.finish()
        }
    }

    companion object {
        /**
         * Same string as the class's simple name, which LinkAlexaActivity uses for its lookup.
         */
        const val TAG = "LinkAlexaFailureFragment"
        fun newInstance() =
            LinkAlexaFailureFragment()
    }
}
