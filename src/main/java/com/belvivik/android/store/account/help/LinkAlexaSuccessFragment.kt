/*
 * Shows the screen for a successful Alexa link. The agree button finishes LinkAlexaActivity.
 * Tapping the content text opens an Alexa help page in WebViewActivity.
 */
package com.belvivik.android.store.account.help

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import app.ui.binding.LinkAlexaSuccessBinding

class LinkAlexaSuccessFragment: BaseFragment() {
    private lateinit var mBinding: LinkAlexaSuccessBinding
    /**
     * The value is read from the JVM system property help.alexa.url, with the built-in default as
     * fallback. It is read once per fragment instance.
     */
    private val alexaHelpUrl: String = System.getProperty("help.alexa.url", "https://account.acme.example/alexa")

    companion object {
        const val TAG = "LinkAlexaSuccessFragment"

        fun newInstance(): LinkAlexaSuccessFragment {
            return LinkAlexaSuccessFragment()
        }
    }

    override fun initListeners() {
        mBinding.btnAgreen.setOnClickListener {
            // This finishes the activity by class, not just this fragment's host, so it assumes
            // LinkAlexaActivity is the screen that shows this fragment.
            ActivityUtils.finishActivity(LinkAlexaActivity::class.java)
        }

        // The listener covers the whole text view, not just the colored word.
        mBinding.tvContent.setOnClickListener {
            WebViewActivity.start(
                context, alexaHelpUrl, "Alexa"
            )
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.link_alexa_title))
        // The font tag colors only the word here; the rest of the text keeps its default style.
        mBinding.tvContent.text = Html.fromHtml("Click <font color='#29BDC2'>here</font> to see what you can do with Acme skill.")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        groupParent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = LinkAlexaSuccessBinding.inflate(layoutInflater, groupParent, false)
        return mBinding.root
    }
}
