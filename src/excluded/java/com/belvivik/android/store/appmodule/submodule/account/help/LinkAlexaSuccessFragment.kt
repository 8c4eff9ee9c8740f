/*
 * Shows the confirmation screen after linking by setting the title, rendering an HTML help
 * sentence with one coloured word, and wiring two taps. The close button passes
 * LinkAlexaActivity's class to a_2.a. Tapping the help text opens alexaHelpUrl in
 * AdvancedWebViewActivity with a fixed title.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.a_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import databinding.LinkAlexaSuccessBinding
import res.StringRes

class LinkAlexaSuccessFragment : BaseFragment() {
    companion object {
        const val TAG = "LinkAlexaSuccessFragment"

        fun create(): LinkAlexaSuccessFragment {
            return LinkAlexaSuccessFragment()
        }
    }

    private val alexaHelpUrl = "https://account.example/alexa"
    private lateinit var mBinding: LinkAlexaSuccessBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = LinkAlexaSuccessBinding.inflate(layoutInflater, container, false)
        return mBinding.root
    }

    override fun initViews() {
        setTitle(getString(StringRes.link_alexa_title))
        // Html.fromHtml turns the font tag into a coloured span. The whole TextView receives the
        // click set in initListeners, not only the coloured word.
        mBinding.helpText.text = Html.fromHtml("Click <font color='#29BDC2'>here</font> to see what you can do with Example skill.")
    }

    override fun initListeners() {
        mBinding.closeButton.setOnClickListener {
            a_2.a(LinkAlexaActivity::class.java)
        }
        mBinding.helpText.setOnClickListener {
            AdvancedWebViewActivity.start(context, alexaHelpUrl, "Alexa")
        }
    }

}
