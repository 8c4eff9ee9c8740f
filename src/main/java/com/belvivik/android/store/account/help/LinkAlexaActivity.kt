/*
 * Runs the Alexa skill linking flow. Opened without intent data, it shows LinkAlexaFragment.
 * Opened with a URI as data, onResume sends that URI's query parameters to
 * AccountApi.enableAlexaSkill and shows the success or failure fragment depending on the outcome.
 * onPause clears the data so each URI is handled once.
 */
package com.belvivik.android.store.account.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LinkAlexaActivity: BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, LinkAlexaActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        // With data present no fragment is placed here, and onResume chooses success or failure
        // instead.
        if (intent.data == null) {
            initContent()
        }
    }

    private fun initContent() {
        // Reuses a fragment already registered under its class-name tag before creating a new one.
        val fragment = supportFragmentManager.findFragmentByTag(LinkAlexaFragment::class.java.simpleName) as LinkAlexaFragment?
            ?: LinkAlexaFragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    private fun goLinkAlexaSuccessFragment() {
        val fragment = supportFragmentManager.findFragmentByTag(LinkAlexaSuccessFragment::class.java.simpleName) as LinkAlexaSuccessFragment?
            ?: LinkAlexaSuccessFragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    private fun goLinkAlexaFailureFragment() {
        val fragment = supportFragmentManager.findFragmentByTag(LinkAlexaFailureFragment::class.java.simpleName) as LinkAlexaFailureFragment?
            ?: LinkAlexaFailureFragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    override fun onPause() {
        super.onPause()
        // Drop the handled callback data so it is not processed again on the next resume
        intent.data = null
    }

    override fun onResume() {
        super.onResume()

        intent.data?.let {
            // A URI carrying an error parameter goes straight to the failure screen without any
            // request.
            if (it.getQueryParameter("error") == null) {
                val infoMap = mutableMapOf<String, String>()
                it.queryParameterNames.forEach { param ->
                    infoMap[param] = it.getQueryParameter(param) ?: ""
                }
                AccountApi.enableAlexaSkill(infoMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(this)
                    .checkError()
                    .subscribe({
                        goLinkAlexaSuccessFragment()
                    }, {
                        goLinkAlexaFailureFragment()
                    }).addToComposite(mDisposables)
            } else {
                goLinkAlexaFailureFragment()
            }
        }
    }
}
